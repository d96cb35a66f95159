/*
 * Integration tests that publish one VboxWebSrv on a free local port for the whole class. They
 * drive both VirtualboxVMM and the lower api proxies against it with real SOAP calls. Effects on
 * the server side, such as guest properties, are read back through the server object rather than
 * through the library.
 */
package org.ow2.proactive.virtualizing.virtualbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.proactive.virtualizing.core.State;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.api.IConsole;
import org.ow2.proactive.virtualizing.virtualbox.api.IMachine;
import org.ow2.proactive.virtualizing.virtualbox.api.IMutableMachine;
import org.ow2.proactive.virtualizing.virtualbox.api.ISession;
import org.ow2.proactive.virtualizing.virtualbox.api.IVirtualBox;
import org.ow2.proactive.virtualizing.virtualbox.api.MachineState;
import org.ow2.proactive.virtualizing.virtualbox.api.VirtualBox;
import org.ow2.proactive.virtualizing.virtualbox.www.InvalidObjectFault;

import vboxwebsrv.VboxWebSrv;

/**
 * Drives the library against the vboxwebsrv stand-in, published in-process on a free port. The
 * machines vm1 to vm4 are only listed; each other test has machines of its own.
 */
public class VirtualboxVMMTest
{
    private static VboxWebSrv server;
    private static String uri;

    @BeforeClass
    public static void startServer()
        throws Exception
    {
        // This must be set before any getVersion call, because the server reads the property on
        // every call; connectsAndReportsVersion expects this exact text.
        System.setProperty("vbox.version", "3.1.6-test");
        int port = freePort();
        uri = "http://127.0.0.1:" + port + "/";
        // Machines given without =State start PoweredOff, and the server lists them in this order,
        // which listsMachinesWithCollapsedStates checks.
        server = VboxWebSrv.publish(port, "vm1",
            "vm2=Running", "vm3=Saved", "vm4=Paused", "off", "on=Running", "saved=Saved");
    }

    private static int freePort()
        throws Exception
    {
        // Binding port 0 makes the OS pick a free port, which is released when the socket closes
        // so that the server can bind it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @Test
    public void connectsAndReportsVersion()
        throws Exception
    {
        assertEquals("3.1.6-test", new VirtualboxVMM(uri, null, null).getVersion());
        try
        {
            // Nothing listens on a port that was just freed, so the logon in the constructor
            // cannot connect.
            new VirtualboxVMM("http://127.0.0.1:" + freePort() + "/", "user", "pwd");
            fail("connected where nothing listens");
        }
        catch (VirtualServiceException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Check the connect settings"));
        }
    }

    @Test
    public void listsMachinesWithCollapsedStates()
        throws Exception
    {
        List<String> names = new ArrayList<String>();
        List<State> states = new ArrayList<State>();
        for (VirtualboxVM vm : new VirtualboxVMM(uri, null, null).getVirtualMachines())
        {
            names.add(vm.getName());
            states.add(vm.getState());
        }
        assertEquals(List.of("vm1", "vm2", "vm3", "vm4", "off", "on", "saved"), names);
        // Only the first four states are checked, because off, on and saved change state in other
        // tests. Saved must collapse to PoweredOff and Paused to Undefined.
        assertEquals(List.of(State.PoweredOff, State.Running, State.PoweredOff, State.Undefined),
            states.subList(0, 4));
    }

    @Test
    public void unknownMachineIsReported()
        throws Exception
    {
        try
        {
            new VirtualboxVMM(uri, null, null).getNewVM("ghost");
            fail("found an unknown machine");
        }
        catch (VirtualServiceException e)
        {
            // The server's RuntimeFault text puts quotes around the name and this expected text
            // does not, so the check is on the manager's own wording, not the fault text.
            assertEquals("Could not find a registered machine named ghost", e.getMessage());
        }
    }

    @Test
    public void powersOnPushesDataAndPowersOff()
        throws Exception
    {
        VirtualboxVM vm = new VirtualboxVMM(uri, null, null).getNewVM("off");
        // powerOn from PoweredOff must report true and leave the machine Running.
        assertTrue(vm.powerOn());
        assertEquals(State.Running, vm.getState());
        // DataKey.proacTopologyID must arrive on the server as guest property topology-id.
        vm.pushData(VirtualboxVM.DataKey.proacTopologyID, "42");
        assertEquals("42", server.guestProperty("off", "topology-id"));
        assertTrue(vm.powerOff());
        assertEquals(State.PoweredOff, vm.getState());
        // A second powerOff on a stopped machine must return false rather than throw.
        assertFalse(vm.powerOff());
    }

    @Test
    public void attachesToRunningMachine()
        throws Exception
    {
        VirtualboxVM vm = new VirtualboxVMM(uri, null, null).getNewVM("on");
        // powerOn on a machine that is already Running returns false, yet pushData and powerOff
        // must still work on it.
        assertFalse(vm.powerOn());
        vm.pushData(VirtualboxVM.DataKey.proacRouterPort, "8080");
        assertEquals("8080", server.guestProperty("on", "router-port"));
        assertTrue(vm.powerOff());
        assertEquals(State.PoweredOff, vm.getState());
    }

    @Test
    public void consoleDiscardsStateAndPowersUp()
        throws Exception
    {
        IVirtualBox box = VirtualBox.connect(uri, "", "");
        IMachine machine = box.findMachine("saved");
        ISession session = box.getSessionObject();
        box.openExistingSession(session, machine.getId());
        IConsole console = session.getConsole();
        // The server accepts the discard only from a stopped state such as Saved, and powerUp only
        // after the discard has left the machine PoweredOff.
        console.discardCurrentState().waitForCompletion(-1);
        assertEquals(MachineState.POWEREDOFF, machine.getState());
        console.powerUp().waitForCompletion(-1);
        assertEquals(MachineState.RUNNING, machine.getState());
        try
        {
            // This console is built on a reference the server never issued, so its refresh must
            // fail with the server's InvalidObjectFault as cause.
            new IConsole("stale", box.getPort(), session).updateServiceRequest();
            fail("a dead console reference passed its probe");
        }
        catch (VirtualServiceException e)
        {
            assertTrue(e.getCause() instanceof InvalidObjectFault);
        }
    }

    @Test
    public void staleSessionMachineIsRefreshedFromSession()
        throws Exception
    {
        IVirtualBox box = VirtualBox.connect(uri, "", "");
        ISession session = box.getSessionObject();
        box.openExistingSession(session, box.findMachine("vm2").getId());
        IMutableMachine machine = session.getMachine();
        // A reference the server never issued makes the next call fault, so the property can only
        // reach vm2 if the machine gets its reference again from the session.
        machine.set_this("stale");
        machine.setGuestProperty("parent-url", "pnp://host");
        assertEquals("pnp://host", server.guestProperty("vm2", "parent-url"));
    }
}
