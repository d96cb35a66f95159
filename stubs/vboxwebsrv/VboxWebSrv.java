/*
 * Stand-in for VirtualBox's web service (vboxwebsrv), which can't run on these machines; it is not
 * the project's code. It keeps machines, web sessions and session objects in memory, serves the
 * library's VboxPortType over SOAP at http://127.0.0.1:<port>/ and prints one line per change.
 * Usage: VboxWebSrv <port> [name | name=State]...
 */
package vboxwebsrv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.ow2.proactive.virtualizing.virtualbox.www.InvalidObjectFault;
import org.ow2.proactive.virtualizing.virtualbox.www.MachineState;
import org.ow2.proactive.virtualizing.virtualbox.www.RuntimeFault;
import org.ow2.proactive.virtualizing.virtualbox.www.SessionState;
import org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType;

@WebService(endpointInterface = "org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType",
    targetNamespace = "http://www.virtualbox.org/", serviceName = "vboxService", portName = "vboxServicePort")
public class VboxWebSrv
    implements VboxPortType
{
    private static final EnumSet<MachineState> STOPPED =
        EnumSet.of(MachineState.PoweredOff, MachineState.Saved, MachineState.Aborted);

    private static class Machine
    {
        String name, ref, id = UUID.randomUUID().toString();
        MachineState state;
        Map<String, String> properties = new HashMap<String, String>();
    }

    private static class WebSession
    {
        String sessionRef;
    }

    /** A session object: open while it is attached to a machine. */
    private static class Session
    {
        Machine machine;
    }

    private record Console(Machine machine)
    {
    }

    private static class Progress
    {
    }

    private final Map<String, Object> objects = new HashMap<String, Object>();
    private final Map<String, Machine> machines = new LinkedHashMap<String, Machine>();

    public VboxWebSrv(String... specs)
    {
        for (String spec : specs)
        {
            String[] parts = spec.split("=", 2);
            Machine machine = new Machine();
            machine.name = parts[0];
            machine.state = parts.length > 1 ? MachineState.valueOf(parts[1]) : MachineState.PoweredOff;
            machine.ref = register(machine);
            machines.put(machine.name, machine);
        }
    }

    public static void main(String[] args)
    {
        publish(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("vboxwebsrv stand-in listening on http://127.0.0.1:" + args[0] + "/");
    }

    public static VboxWebSrv publish(int port, String... machines)
    {
        VboxWebSrv server = new VboxWebSrv(machines);
        Endpoint.publish("http://127.0.0.1:" + port + "/", server);
        return server;
    }

    public synchronized String guestProperty(String machine, String property)
    {
        return machines.get(machine).properties.get(property);
    }

    private String register(Object object)
    {
        String ref = UUID.randomUUID().toString();
        objects.put(ref, object);
        return ref;
    }

    private <T> T get(String ref, Class<T> type)
        throws InvalidObjectFault
    {
        Object object = objects.get(ref);
        if (!type.isInstance(object))
        {
            String text = "Invalid managed object reference \"" + ref + "\"";
            throw new InvalidObjectFault(text, text);
        }
        return type.cast(object);
    }

    private static RuntimeFault fault(String text)
    {
        return new RuntimeFault(text, text);
    }

    private Session open(String ref, boolean open)
        throws InvalidObjectFault, RuntimeFault
    {
        Session session = get(ref, Session.class);
        if ((session.machine != null) != open)
        {
            throw fault(open ? "The session is not open" : "The session is already open");
        }
        return session;
    }

    private Machine byId(String id)
        throws RuntimeFault
    {
        for (Machine machine : machines.values())
        {
            if (machine.id.equals(id))
            {
                return machine;
            }
        }
        throw fault("Could not find a registered machine with UUID {" + id + "}");
    }

    private String change(Machine machine, MachineState to, boolean fromStopped)
        throws RuntimeFault
    {
        if (STOPPED.contains(machine.state) != fromStopped)
        {
            throw fault("Machine '" + machine.name + "' is " + machine.state);
        }
        System.out.println(machine.name + ": " + machine.state + " -> " + to);
        machine.state = to;
        return register(new Progress());
    }

    /**
     * Ignores username and password and always returns a new reference, while the real vboxwebsrv
     * checks them through its configured authentication.
     */
    public synchronized String IWebsessionManager_logon(String username, String password)
    {
        return register(new WebSession());
    }

    public synchronized String IWebsessionManager_getSessionObject(String refIVirtualBox)
        throws InvalidObjectFault
    {
        WebSession webSession = get(refIVirtualBox, WebSession.class);
        if (webSession.sessionRef == null)
        {
            webSession.sessionRef = register(new Session());
        }
        return webSession.sessionRef;
    }

    public synchronized String IVirtualBox_getVersion(String _this)
        throws InvalidObjectFault
    {
        get(_this, WebSession.class);
        // Reports the vbox.version system property, or 3.1.6 by default, unlike the real service,
        // which reports the installed VirtualBox version.
        return System.getProperty("vbox.version", "3.1.6");
    }

    public synchronized List<String> IVirtualBox_getMachines(String _this)
        throws InvalidObjectFault
    {
        get(_this, WebSession.class);
        List<String> res = new ArrayList<String>();
        for (Machine machine : machines.values())
        {
            res.add(machine.ref);
        }
        return res;
    }

    public synchronized String IVirtualBox_findMachine(String _this, String name)
        throws InvalidObjectFault, RuntimeFault
    {
        get(_this, WebSession.class);
        if (!machines.containsKey(name))
        {
            throw fault("Could not find a registered machine named '" + name + "'");
        }
        return machines.get(name).ref;
    }

    public synchronized String IVirtualBox_openRemoteSession(String _this, String session, String machineId,
        String type, String environment)
        throws InvalidObjectFault, RuntimeFault
    {
        get(_this, WebSession.class);
        Session opened = open(session, false);
        Machine machine = byId(machineId);
        // Ignores type and environment and makes the machine Running at once. The real service
        // starts a VM process of that type and completes through the progress.
        String progress = change(machine, MachineState.Running, true);
        opened.machine = machine;
        return progress;
    }

    public synchronized void IVirtualBox_openExistingSession(String _this, String session, String machineId)
        throws InvalidObjectFault, RuntimeFault
    {
        get(_this, WebSession.class);
        open(session, false).machine = byId(machineId);
    }

    public synchronized SessionState ISession_getState(String _this)
        throws InvalidObjectFault
    {
        return get(_this, Session.class).machine == null ? SessionState.Closed : SessionState.Open;
    }

    public synchronized String ISession_getConsole(String _this)
        throws InvalidObjectFault, RuntimeFault
    {
        return register(new Console(open(_this, true).machine));
    }

    public synchronized String ISession_getMachine(String _this)
        throws InvalidObjectFault, RuntimeFault
    {
        return open(_this, true).machine.ref;
    }

    public synchronized String IConsole_getMachine(String _this)
        throws InvalidObjectFault
    {
        return get(_this, Console.class).machine().ref;
    }

    public synchronized String IConsole_powerUp(String _this)
        throws InvalidObjectFault, RuntimeFault
    {
        return change(get(_this, Console.class).machine(), MachineState.Running, true);
    }

    /** Ends the machine's process, which closes every session attached to it. */
    public synchronized void IConsole_powerDown(String _this)
        throws InvalidObjectFault, RuntimeFault
    {
        Machine machine = get(_this, Console.class).machine();
        change(machine, MachineState.PoweredOff, false);
        for (Object object : objects.values())
        {
            if (object instanceof Session && ((Session) object).machine == machine)
            {
                ((Session) object).machine = null;
            }
        }
    }

    public synchronized String IConsole_discardCurrentState(String _this)
        throws InvalidObjectFault, RuntimeFault
    {
        return change(get(_this, Console.class).machine(), MachineState.PoweredOff, true);
    }

    public synchronized String IMachine_getName(String _this)
        throws InvalidObjectFault
    {
        return get(_this, Machine.class).name;
    }

    public synchronized String IMachine_getId(String _this)
        throws InvalidObjectFault
    {
        return get(_this, Machine.class).id;
    }

    public synchronized MachineState IMachine_getState(String _this)
        throws InvalidObjectFault
    {
        return get(_this, Machine.class).state;
    }

    /**
     * Ignores flags and stores no flags, unlike the real service, which keeps them with the value.
     */
    public synchronized void IMachine_setGuestProperty(String _this, String property, String value, String flags)
        throws InvalidObjectFault
    {
        Machine machine = get(_this, Machine.class);
        machine.properties.put(property, value);
        System.out.println(machine.name + ": guest property " + property + " = " + value);
    }

    public synchronized void IMachine_setGuestPropertyValue(String _this, String property, String value)
        throws InvalidObjectFault
    {
        IMachine_setGuestProperty(_this, property, value, null);
    }

    /**
     * Returns at once and ignores timeout, because every change here is already done. The real
     * service blocks until the operation ends or the timeout passes.
     */
    public synchronized void IProgress_waitForCompletion(String _this, int timeout)
        throws InvalidObjectFault
    {
        get(_this, Progress.class);
    }
}
