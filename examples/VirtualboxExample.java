/*
 * Command-line run of the VirtualBox driver. It connects to the web service at the first argument
 * and lists every machine with its state. It then powers on the machine named by the second
 * argument, pushes each KEY=value argument to it and powers it off, printing the results. A
 * VirtualServiceException is printed and ends the program with status 1.
 */
import org.apache.log4j.BasicConfigurator;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.VirtualboxVM;
import org.ow2.proactive.virtualizing.virtualbox.VirtualboxVMM;

/**
 * Usage: VirtualboxExample <uri> <machine> [KEY=value]..., KEY being a constant of VirtualboxVM.DataKey.
 */
public class VirtualboxExample
{
    public static void main(String[] args)
    {
        BasicConfigurator.configure();
        try
        {
            VirtualboxVMM vmm = new VirtualboxVMM(args[0], null, null);
            System.out.println("Version: " + vmm.getVersion());
            for (VirtualboxVM vm : vmm.getVirtualMachines())
            {
                System.out.println(vm.getName() + ": " + vm.getState());
            }
            VirtualboxVM vm = vmm.getNewVM(args[1]);
            System.out.println("powerOn: " + vm.powerOn());
            for (int i = 2; i < args.length; i++)
            {
                // The limit of 2 keeps any later = in the value, so proacRouterPort=a=b gives the
                // value a=b. An argument with no = leaves pair one element long, so pair[1] throws
                // ArrayIndexOutOfBoundsException. An unknown key makes valueOf throw
                // IllegalArgumentException, and the catch below handles neither.
                String[] pair = args[i].split("=", 2);
                vm.pushData(VirtualboxVM.DataKey.valueOf(pair[0]), pair[1]);
            }
            System.out.println("State: " + vm.getState());
            System.out.println("powerOff: " + vm.powerOff());
            System.out.println("State: " + vm.getState());
        }
        catch (VirtualServiceException e)
        {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
