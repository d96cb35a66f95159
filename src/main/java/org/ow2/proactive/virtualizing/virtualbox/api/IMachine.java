/*
 * Wraps one remote machine reference obtained from IVirtualBox and reads its state, id and name
 * through the web service port. Every public getter first runs testService, which reads the name,
 * storing it in the cached name field, and on a first failure asks the parent box to refresh the
 * service. When the box later notifies this listener, update() adopts the box's port and finds the
 * machine again by that cached name, which is how the wrapper stays usable after the box has
 * reconnected.
 */
package org.ow2.proactive.virtualizing.virtualbox.api;

import java.util.UUID;

import org.apache.log4j.Logger;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.api.util.NotifierListener;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdatableService;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdateServiceEvent;
import org.ow2.proactive.virtualizing.virtualbox.www.InvalidObjectFault;
import org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType;

public class IMachine
    implements NotifierListener<IVirtualBox, UpdateServiceEvent>
{
    private static final Logger logger = Logger.getLogger(IMachine.class);
    /**
     * Remote machine reference, replaced by update() after a refresh of the box.
     */
    private String _this = null;
    private VboxPortType port = null;
    /**
     * Cached machine name, used by update() to find the machine again and in error messages; it
     * stays null if every read so far has failed.
     */
    private String name = null;
    /**
     * The box that receives updateServiceRequest when a probe fails.
     */
    private UpdatableService parent = null;

    public IMachine(String _this, VboxPortType port, UpdatableService box)
    {
        this._this = _this;
        this.port = port;
        this.parent = box;

        logger.debug("new IMachine object: " + this);

        // The name is cached because update() re-finds the machine by name. If this call fails,
        // the next successful probe in testService reads it again.
        try
        {
            this.name = port.IMachine_getName(_this);
        }
        catch (Exception e)
        {
            logger.error("Unable to load the machine's name during the initialization: " + e);
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the caller's name as is and makes no remote call, unlike the other constructor.
     */
    public IMachine(String _this, VboxPortType port, UpdatableService box, String name)
    {
        this._this = _this;
        this.port = port;
        this.parent = box;
        this.name = name;
    }

    public MachineState getState()
        throws VirtualServiceException
    {
        // Besides checking the reference, the probe refreshes the cached name used in the messages
        // below.
        testService();
        org.ow2.proactive.virtualizing.virtualbox.www.MachineState state = null;
        try
        {
            state = port.IMachine_getState(_this);
        }
        catch (InvalidObjectFault e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            // The message uses the name cached by the probe that just succeeded.
            throw new VirtualServiceException(e,
                "Cannot get " + this.name + "'s state. " + e.getFaultString());
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e,
                "Cannot get " + this.name + "'s state. " + e.getLocalizedMessage());
        }
        // Translates the web service enum into the API's own MachineState, which is what
        // VirtualboxVM.getState matches against.
        return MachineState.convert(state);
    }

    /**
     * Makes at most two probes via getName, caching the name read. A first failure asks the parent
     * to refresh the service before the next attempt, and a second one is thrown.
     */
    private void testService()
        throws VirtualServiceException
    {
        int tries = 2;
        while (tries != 0)
        {
            try
            {
                this.name = port.IMachine_getName(_this);
                return;
            }
            catch (Exception e)
            {
                if (tries == 1)
                {
                    throw new VirtualServiceException(e);
                }

                logger.info("Firing an updateServiceRequest from " + this);
                // If the parent's refresh throws, that exception propagates and the second probe
                // is not made.
                parent.updateServiceRequest();
            }
            finally
            {
                // Runs on every path, including the successful return and the final throw, so each
                // attempt consumes one try.
                tries--;
            }
        }
    }

    public UUID getId()
        throws VirtualServiceException
    {
        testService();
        try
        {
            // A reference string that is not a valid UUID makes fromString throw, which the
            // generic catch below wraps.
            return UUID.fromString(port.IMachine_getId(_this));
        }
        catch (InvalidObjectFault e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "After several attempts the service is still unavailable." +
                e.getMessage());
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "After several attempts the service is still unavailable." +
                e.getMessage());
        }
    }

    public String getName()
        throws VirtualServiceException
    {
        testService();
        try
        {
            // The name is read a second time after the probe; this returned value is not stored in
            // the cached name.
            return port.IMachine_getName(_this);
        }
        catch (InvalidObjectFault e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "After several attempts the service is still unavailable." +
                e.getMessage());
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "After several attempts the service is still unavailable." +
                e.getMessage());
        }
    }

    public void update(IVirtualBox box, UpdateServiceEvent event)
    {
        // The port is compared by identity and swapped only when the box now holds a different
        // object.
        VboxPortType newPort = box.getPort();
        if (port != newPort)
        {
            logger.debug("Updating ServicePort object in " + this);
            port = newPort;
        }
        try
        {
            logger.debug("Updating RemoteObjectRef in " + this);
            // Finds the machine again through the box's reference using the cached name, so a
            // machine renamed since the last successful read is looked up under its old name.
            this._this = port.IVirtualBox_findMachine(box._this, name);
        }
        catch (Exception e)
        {
            // On failure the old reference is kept and only logged; the next getter's probe will
            // report it.
            logger.error("Unable to update IMachine's id: " + e);
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
        }
    }
}
