package zenlavik;

/**
 * Remote operations of zenlavik; every call after getSessionId passes the returned session id.
 */
public interface LicenseServerPortType extends java.rmi.Remote {

    /**
     * Logs into the web service.
     */
    public java.lang.String getSessionId(java.lang.String user, java.lang.String password) throws java.rmi.RemoteException;

    /**
     * Gets alerts (for alerter daemon).
     */
    public java.lang.String getAlerts(java.lang.String sessionID, java.lang.String lastId) throws java.rmi.RemoteException;

    /**
     * Add/edit/delete web service users.
     */
    public java.lang.String manageUser(java.lang.String sessionID, java.lang.String action, java.lang.String user, java.lang.String oldPassword, java.lang.String newPassword, java.lang.String userOptFileName, java.lang.String reportOptFileName) throws java.rmi.RemoteException;
}
