/*
 * Connects to a VirtualBox web service when constructed and hands out VirtualboxVM wrappers for
 * machines registered there. The manager keeps the original connection for lookups, listing and
 * version queries, while each wrapper gets its own copy from cloneSession, so every VM has a
 * separate session object. Failures from the VirtualBox layer are rethrown as
 * VirtualServiceException carrying the fault reason, and other failures carry a hint about the
 * connect settings and vboxwebsrv.
 */
package org.ow2.proactive.virtualizing.virtualbox;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.ow2.proactive.virtualizing.core.VirtualMachineManager;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.api.IMachine;
import org.ow2.proactive.virtualizing.virtualbox.api.IVirtualBox;
import org.ow2.proactive.virtualizing.virtualbox.api.VirtualBox;
import org.ow2.proactive.virtualizing.virtualbox.www.RuntimeFault;

public class VirtualboxVMM
    implements VirtualMachineManager
{
    private static final Logger logger = Logger.getLogger(VirtualboxVMM.class);
    private IVirtualBox box = null;

    /**
     * Defaults keep user and pwd non-null: a null argument leaves the empty string in place, while
     * uri is stored as given.
     */
    private String user = "", pwd = "", uri = "";

    public VirtualboxVMM(String uri, String user, String pwd)
        throws VirtualServiceException
    {
        // Retrieving user name & password
        this.uri = uri;
        if (user != null)
            this.user = user;
        if (pwd != null)
            this.pwd = pwd;

        try
        {
            // The connection is made eagerly, so a bad uri or unreachable service fails the
            // constructor rather than a later call.
            this.box = VirtualBox.connect(this.uri, this.user, this.pwd);
            logger.info("Connected to " + uri);
        }

        // Faults reported by the Virtualbox layer.
        catch (RuntimeFault r)
        {
            // RuntimeFault is caught before the generic Exception, so faults reported by the
            // service keep their own reason in the message.
            logger.error(r);
            throw new VirtualServiceException(r, "A Runtime Fault occured. " + r.getFaultReason());
        }
        // Anything else, it's not been caused by the Virtualbox layer.
        catch (Exception e)
        {
            // Covers transport problems such as an unreachable host or a missing vboxwebsrv
            // process.
            logger.error(e);
            throw new VirtualServiceException(e,
                "Check the connect settings and the vboxwebsrv on the remote host. " + e.getLocalizedMessage());
        }
    }

    public VirtualboxVM getNewVM(String name)
        throws VirtualServiceException
    {
        try
        {
            // The lookup uses the manager's own connection, but the returned wrapper gets a
            // duplicated one from cloneSession.
            IMachine res = this.box.findMachine(name);
            return new VirtualboxVM(this.cloneSession(), res);
        }
        catch (RuntimeFault r)
        {
            // The fault reason text is matched so that a missing machine gives a short message
            // naming the requested machine; any other fault reason is passed on as is.
            if (r.getFaultReason().contains("Could not find a registered machine named"))
            {
                throw new VirtualServiceException("Could not find a registered machine named " + name);
            }

            // Only RuntimeFault is caught here; a VirtualServiceException from cloneSession
            // propagates unchanged.
            throw new VirtualServiceException("Cannot serve the request: " + r.getFaultReason());
        }
    }

    /**
     * Gives each wrapper its own duplicated connection, so sessions opened by one VM do not touch
     * the manager's or another VM's session object.
     */
    private IVirtualBox cloneSession()
        throws VirtualServiceException
    {
        try
        {
            return this.box.duplicate();
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new VirtualServiceException(e,
                "Check the connect settings and the vboxwebsrv on the remote host. " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null on any failure instead of throwing, after logging the error.
     */
    public String getVersion()
    {
        try
        {
            return this.box.getVersion();
        }
        catch (Exception e)
        {
            logger.error(e);
            return null;
        }
    }

    public ArrayList<VirtualboxVM> getVirtualMachines()
        throws VirtualServiceException
    {
        ArrayList<VirtualboxVM> res = new ArrayList<VirtualboxVM>();
        try
        {
            // One wrapper is built per registered machine, each with its own duplicated
            // connection.
            ArrayList<IMachine> machines = this.box.getMachines();
            for (IMachine m : machines)
            {
                res.add(new VirtualboxVM(this.cloneSession(), m));
            }
        }
        catch (Exception e)
        {
            // Any failure, including one from cloneSession, discards the partly built list and is
            // wrapped once more.
            throw new VirtualServiceException(e);
        }

        return res;
    }

}
