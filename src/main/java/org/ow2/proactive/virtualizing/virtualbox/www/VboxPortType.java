/*
 * JAX-WS endpoint interface: each method is one SOAP operation named Interface_method, with
 * arguments and result bound by their @WebParam and @WebResult names. References travel as plain
 * strings, so only the service can detect a stale or foreign one, and it answers with
 * InvalidObjectFault. Other service errors come back as RuntimeFault. A caller logs on first and
 * passes that reference to the IVirtualBox operations; session, console, machine and progress
 * references come from those calls.
 */
package org.ow2.proactive.virtualizing.virtualbox.www;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * The operations of VirtualBox's web service (vboxwebsrv) that the api layer calls. Every object is
 * addressed by the reference string the service handed out for it, passed as _this.
 */
@WebService(targetNamespace = "http://www.virtualbox.org/")
public interface VboxPortType
{
    /**
     * Returns the IVirtualBox reference of a new web session, which the api layer stores as
     * IVirtualBox._this.
     */
    @WebResult(name = "returnval")
    String IWebsessionManager_logon(@WebParam(name = "username") String username,
        @WebParam(name = "password") String password)
        throws InvalidObjectFault, RuntimeFault;

    /**
     * Takes the IVirtualBox reference, not a session reference, and returns that web session's
     * session object.
     */
    @WebResult(name = "returnval")
    String IWebsessionManager_getSessionObject(@WebParam(name = "refIVirtualBox") String refIVirtualBox)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    String IVirtualBox_getVersion(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    List<String> IVirtualBox_getMachines(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    String IVirtualBox_findMachine(@WebParam(name = "_this") String _this, @WebParam(name = "name") String name)
        throws InvalidObjectFault, RuntimeFault;

    /**
     * machineId is the UUID text and type and environment are passed on as given. The result is a
     * progress reference for IProgress_waitForCompletion.
     */
    @WebResult(name = "returnval")
    String IVirtualBox_openRemoteSession(@WebParam(name = "_this") String _this,
        @WebParam(name = "session") String session, @WebParam(name = "machineId") String machineId,
        @WebParam(name = "type") String type, @WebParam(name = "environment") String environment)
        throws InvalidObjectFault, RuntimeFault;

    /**
     * Attaches the session object to a machine and, unlike the remote variant, returns no progress
     * reference.
     */
    void IVirtualBox_openExistingSession(@WebParam(name = "_this") String _this,
        @WebParam(name = "session") String session, @WebParam(name = "machineId") String machineId)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    SessionState ISession_getState(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    String ISession_getConsole(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    String ISession_getMachine(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    String IConsole_getMachine(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    /**
     * powerUp and discardCurrentState return progress references, while powerDown returns nothing.
     */
    @WebResult(name = "returnval")
    String IConsole_powerUp(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    void IConsole_powerDown(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    String IConsole_discardCurrentState(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    String IMachine_getName(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    String IMachine_getId(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    @WebResult(name = "returnval")
    MachineState IMachine_getState(@WebParam(name = "_this") String _this)
        throws InvalidObjectFault, RuntimeFault;

    void IMachine_setGuestProperty(@WebParam(name = "_this") String _this,
        @WebParam(name = "property") String property, @WebParam(name = "value") String value,
        @WebParam(name = "flags") String flags)
        throws InvalidObjectFault, RuntimeFault;

    /**
     * Sets a property value without the flags argument of the call above.
     */
    void IMachine_setGuestPropertyValue(@WebParam(name = "_this") String _this,
        @WebParam(name = "property") String property, @WebParam(name = "value") String value)
        throws InvalidObjectFault, RuntimeFault;

    /**
     * timeout is in milliseconds and -1 means no limit in VirtualBox's API; the tests pass -1.
     */
    void IProgress_waitForCompletion(@WebParam(name = "_this") String _this,
        @WebParam(name = "timeout") int timeout)
        throws InvalidObjectFault, RuntimeFault;
}
