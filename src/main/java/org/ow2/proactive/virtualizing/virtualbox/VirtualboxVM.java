/*
 * Wraps one registered VirtualBox machine behind the core VirtualMachine interface, using the
 * IVirtualBox connection it was built with. powerOn opens a remote "gui" session on the machine
 * and waits for it, powerOff powers the machine down through the session's console, and pushData
 * writes a guest property through the session's machine. All three go through the same session
 * object from box.getSessionObject(), so the session opened by powerOn is the one the later calls
 * use. getState maps the API's machine states onto the three core states, and the power methods
 * use it to skip work when the machine is already in the wanted state.
 */
package org.ow2.proactive.virtualizing.virtualbox;

import org.apache.log4j.Logger;
import org.ow2.proactive.virtualizing.core.State;
import org.ow2.proactive.virtualizing.core.VirtualMachine;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.api.IMachine;
import org.ow2.proactive.virtualizing.virtualbox.api.IMutableMachine;
import org.ow2.proactive.virtualizing.virtualbox.api.IProgress;
import org.ow2.proactive.virtualizing.virtualbox.api.ISession;
import org.ow2.proactive.virtualizing.virtualbox.api.IVirtualBox;
import org.ow2.proactive.virtualizing.virtualbox.api.MachineState;
import org.ow2.proactive.virtualizing.virtualbox.www.SessionState;

public class VirtualboxVM
    implements VirtualMachine
{
    /**
     * Each constant carries the guest property name that pushData writes, so proacTopologyID is
     * stored under "topology-id".
     */
    public static enum DataKey
    {
        proacBootstrapURL("bootstrapURL"), proacTopologyID("topology-id"),
        proacDeploymentID("deployment-id"), proacRouterAddress("router-address"),
        proacRouterPort("router-port"), proacParentUrl("parent-url");

        private final String value;

        DataKey(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    };

    private static final Logger logger = Logger.getLogger(VirtualboxVM.class);
    /**
     * Connection handed in by VirtualboxVMM, which duplicates it for each wrapper, so this VM's
     * session object is not shared with other wrappers.
     */
    private IVirtualBox box = null;
    private IMachine machine = null;

    /**
     * Package-private, so instances come from VirtualboxVMM.getNewVM or getVirtualMachines.
     */
    VirtualboxVM(IVirtualBox box, IMachine machine)
    {
        this.box = box;
        this.machine = machine;
    }

    public boolean powerOn()
        throws VirtualServiceException
    {
        State myState = getState();
        // A running machine is not started again, but the shared session object is still attached
        // to it with openExistingSession, and false tells the caller this call did not start it.
        if (myState == State.Running)
        {
            // getName returns null on failure, so this log line may read "null is already
            // running".
            logger.info(getName() + " is already running");
            box.openExistingSession(box.getSessionObject(), machine.getId());
            return false;
        }

        // We make a remote session with the virtual machine.
        IProgress p = box.openRemoteSession(box.getSessionObject(), machine.getId(), "gui", "");

        // We wait for the creation of the remote session
        p.waitForCompletion(-1);
        // Reached only after the wait with timeout -1 has returned; failures while opening or
        // waiting throw VirtualServiceException instead.
        logger.info(getName() + " powered on");

        // True means this call opened the remote session and started the machine.
        return true;
    }

    public boolean powerOff()
        throws VirtualServiceException
    {
        State myState = getState();
        // Only PoweredOff counts as already off, so a machine in an Undefined state still goes
        // through the power-down path.
        if (myState == State.PoweredOff)
        {
            logger.info(getName() + " is already powered off");
            return false;
        }

        powerOffRemoteSession();
        logger.info(getName() + " powered off");

        return true;
    }

    private void powerOffRemoteSession()
        throws VirtualServiceException
    {
        ISession sess = box.getSessionObject();
		// The session may never have been opened, for instance when powerOn was not called on this
		// wrapper, so it is attached to the machine first.
		if (sess.getState().equals(SessionState.Open))
		{
			sess.getConsole().powerDown();
		}
		else
		{
			// the session is not open, open it before powering down.
			box.openExistingSession(box.getSessionObject(), machine.getId());
			// The session object is fetched again from box after opening instead of reusing sess.
			box.getSessionObject().getConsole().powerDown();
		}
    }

    /**
     * For example pushData(DataKey.proacRouterPort, "1234") sets the guest property "router-port"
     * to "1234" on the machine reached through the session.
     */
    public void pushData(DataKey key, String value)
        throws VirtualServiceException
    {
        // We get the session object.
        ISession session = box.getSessionObject();

        // We get the mutable machine object.
        IMutableMachine mutableMachine = session.getMachine();

        // We set the guest property.
        mutableMachine.setGuestProperty(key.getValue(), value);
        // The log shows the enum constant name, proacRouterPort, rather than the property name
        // router-port.
        logger.info(machine.getName() + "'s environment updated with: " + key + "->" + value);
    }

    /**
     * Errors are swallowed and null is returned, so callers and log lines must tolerate a null
     * name.
     */
    public String getName()
    {
        try
        {
            return machine.getName();
        }
        catch (VirtualServiceException e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    public State getState()
        throws VirtualServiceException
    {
        MachineState s = machine.getState();

        // STARTING is already treated as Running, so powerOn does not open a second remote session
        // on a machine that is still booting.
        if (s.equals(MachineState.STARTING) || s.equals(MachineState.RUNNING))
        {
            return State.Running;
        }
        else if (s.equals(MachineState.POWEREDOFF) || s.equals(MachineState.STOPPING) ||
            s.equals(MachineState.ABORTED) || s.equals(MachineState.SAVED))
        {
            return State.PoweredOff;
        }
        else
        {
            // Any other machine state lands here; both power methods treat it as "not in the
            // wanted state" and act.
            return State.Undefined;
        }
    }
}
