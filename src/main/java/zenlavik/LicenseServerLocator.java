/*
 * Axis client service that builds LicenseServerStub proxies for the one port it knows,
 * "LicenseServer". It stores the endpoint address, which starts as a placeholder URL, and the port
 * name that each stub receives. Connection sets the address first and then calls getLicenseServer,
 * since a stub keeps the address it was created with. The generic getPort and setEndpointAddress
 * entry points resolve to the same stub-building path, or throw ServiceException for a port they
 * do not recognize.
 */
package zenlavik;

/**
 * Builds LicenseServerStub proxies for the "LicenseServer" port of service urn:fnplm:zenlavik.
 */
public class LicenseServerLocator extends org.apache.axis.client.Service implements zenlavik.LicenseServer {

    public LicenseServerLocator() {
    }


    /**
     * Hands the Axis engine configuration to the base service.
     */
    public LicenseServerLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets the base service load its description from a WSDL location under the given service
     * name.
     */
    public LicenseServerLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for LicenseServer
    private java.lang.String LicenseServer_address = "http://mydomain/path/adminengine.cgi";

    /**
     * Returns the placeholder address until setLicenseServerEndpointAddress replaces it.
     */
    public java.lang.String getLicenseServerAddress() {
        return LicenseServer_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String LicenseServerWSDDServiceName = "LicenseServer";

    public java.lang.String getLicenseServerWSDDServiceName() {
        return LicenseServerWSDDServiceName;
    }

    /**
     * The new name applies only to stubs created after this call.
     */
    public void setLicenseServerWSDDServiceName(java.lang.String name) {
        LicenseServerWSDDServiceName = name;
    }

    /**
     * A malformed address is reported as a ServiceException that wraps the MalformedURLException.
     */
    public zenlavik.LicenseServerPortType getLicenseServer() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(LicenseServer_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getLicenseServer(endpoint);
    }

    public zenlavik.LicenseServerPortType getLicenseServer(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            zenlavik.LicenseServerStub _stub = new zenlavik.LicenseServerStub(portAddress, this);
            _stub.setPortName(getLicenseServerWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // If stub creation fails, the caller receives null rather than an exception. In
            // Connection, the next call on that null is caught by its general handler and the
            // login is retried.
            return null;
        }
    }

    public void setLicenseServerEndpointAddress(java.lang.String address) {
        // Existing stubs keep their old URL; only proxies built later use the new address.
        LicenseServer_address = address;
    }


    // Use to get a proxy class for LicenseServer
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // This is true for LicenseServerPortType and for any interface it extends, such as
            // java.rmi.Remote. A null argument throws here and is wrapped by the catch below.
            if (zenlavik.LicenseServerPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                zenlavik.LicenseServerStub _stub = new zenlavik.LicenseServerStub(new java.net.URL(LicenseServer_address), this);
                _stub.setPortName(getLicenseServerWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // With no port name, the lookup falls back to matching by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a name in any namespace with the local part
        // "LicenseServer" picks this port.
        if ("LicenseServer".equals(inputPortName)) {
            return getLicenseServer();
        }
        else  {
            // For any other name, a stub is still built from the interface and then renamed to the
            // requested QName. An interface that does not match throws before the cast.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("urn:fnplm:zenlavik", "LicenseServer");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set of ports is built on first use and holds the single LicenseServer QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:fnplm:zenlavik", "LicenseServer"));
        }
        return ports.iterator();
    }


    //Set the endpoint address for the specified port name.
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        if ("LicenseServer".equals(portName)) {
            setLicenseServerEndpointAddress(address);
        }
        else { // Unknown Port Name
            // Any name other than "LicenseServer" throws, and the address is left unchanged.
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    //Set the endpoint address for the specified port name.
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // The namespace is dropped, so only the local part decides which port is meant.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
