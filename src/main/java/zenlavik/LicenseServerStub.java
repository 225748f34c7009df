/*
 * Each public operation hands invoke its parameter names and values in matching order, and invoke
 * builds a new Axis Call aimed at the endpoint given to the constructor and returns the decoded
 * string answer. Beyond the endpoint and service kept in the Stub base class, no state is shared
 * between calls, so operations can be called in any order.
 */
package zenlavik;

/**
 * Axis client stub for the "LicenseServer" port: each operation is an rpc/encoded SOAP 1.1 call in
 * namespace urn:fnplm:zenlavik, with xsd:string parameters and answer.
 */
public class LicenseServerStub extends org.apache.axis.client.Stub implements zenlavik.LicenseServerPortType {

    public LicenseServerStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super.cachedEndpoint = endpointURL;
        super.service = service;
    }

    // A SOAP Fault in the answer is thrown by invoke as an AxisFault.
    private java.lang.String invoke(java.lang.String operationName, java.lang.String[] parameterNames, java.lang.Object[] parameters) throws java.rmi.RemoteException {
        org.apache.axis.client.Call _call;
        try {
            // A new Call is made for every operation, so no parameter or setting carries over; a
            // ServiceException is rewrapped as an AxisFault, a RemoteException, to fit the
            // declared throws.
            _call = super._createCall();
        }
        catch (javax.xml.rpc.ServiceException e) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
        _call.setTargetEndpointAddress(super.cachedEndpoint);
        _call.setOperationStyle(org.apache.axis.constants.Style.RPC);
        _call.setOperationUse(org.apache.axis.constants.Use.ENCODED);
        _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        // Only the operation element is namespace-qualified; the parameters get an empty
        // namespace, and ZenlavikServer reads them by local name.
        _call.setOperationName(new javax.xml.namespace.QName("urn:fnplm:zenlavik", operationName));
        // Names are registered in array order and invoke matches the values by position, so each
        // caller must pass both arrays with the same length and order.
        for (int i = 0; i < parameterNames.length; i++) {
            _call.addParameter(new javax.xml.namespace.QName("", parameterNames[i]), org.apache.axis.Constants.XSD_STRING, java.lang.String.class, javax.xml.rpc.ParameterMode.IN);
        }
        _call.setReturnType(org.apache.axis.Constants.XSD_STRING, java.lang.String.class);
        // setReturnType makes Axis decode the return as a String, which is what lets the cast
        // hold.
        return (java.lang.String) _call.invoke(parameters);
    }

    public java.lang.String getSessionId(java.lang.String user, java.lang.String password) throws java.rmi.RemoteException {
        return invoke("getSessionId", new java.lang.String[] {"user", "password"}, new java.lang.Object[] {user, password});
    }

    public java.lang.String getAlerts(java.lang.String sessionID, java.lang.String lastId) throws java.rmi.RemoteException {
        return invoke("getAlerts", new java.lang.String[] {"sessionID", "lastId"}, new java.lang.Object[] {sessionID, lastId});
    }

    /**
     * The two file-name parameters are sent like the rest, even though ZenlavikServer ignores
     * them.
     */
    public java.lang.String manageUser(java.lang.String sessionID, java.lang.String action, java.lang.String user, java.lang.String oldPassword, java.lang.String newPassword, java.lang.String userOptFileName, java.lang.String reportOptFileName) throws java.rmi.RemoteException {
        return invoke("manageUser", new java.lang.String[] {"sessionID", "action", "user", "oldPassword", "newPassword", "userOptFileName", "reportOptFileName"}, new java.lang.Object[] {sessionID, action, user, oldPassword, newPassword, userOptFileName, reportOptFileName});
    }
}
