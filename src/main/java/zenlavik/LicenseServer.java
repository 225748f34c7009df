package zenlavik;

import javax.xml.rpc.Service;

/**
 * Service view of zenlavik that hands out LicenseServerPortType proxies.
 */
public interface LicenseServer extends Service {
    public String getLicenseServerAddress();

    public LicenseServerPortType getLicenseServer() throws javax.xml.rpc.ServiceException;

    public LicenseServerPortType getLicenseServer(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
