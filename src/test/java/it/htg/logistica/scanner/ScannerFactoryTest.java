/*
 * Checks which scanner implementation ScannerFactory.create picks for a device, with manufacturer
 * and model set through Robolectric's ShadowBuild before each call. choice returns the class of
 * the created scanner. When creation fails with a LinkageError whose trace names
 * CustomScannerImpl, choice still counts that as CustomScannerImpl. Each call sets both fields, so
 * no earlier device carries over.
 */
package it.htg.logistica.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import it.htg.logistica.utils.CameraScannerImpl;
import it.htg.logistica.utils.CustomScannerImpl;
import it.htg.logistica.utils.DatalogicScannerImpl;
import it.htg.logistica.utils.HoneywellScannerImpl;
import it.htg.logistica.utils.RangerProScannerImpl;
import it.htg.logistica.utils.UrovoScannerImpl;
import it.htg.logistica.utils.ZebraScannerImpl;

@RunWith(RobolectricTestRunner.class)
public class ScannerFactoryTest {

    /**
     * Built without running its lifecycle; it only serves as the argument handed to the factory.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private Class<?> choice(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        try {
            return ScannerFactory.create(activity).getClass();
        } catch (LinkageError e) {
            // CustomScannerImpl loads the device's native decoder libraries, absent here, on first use.
            String trace = e + Arrays.toString(e.getStackTrace());
            // Any other LinkageError gives null, which fails the assertion instead of aborting the
            // test with the error.
            return trace.contains(CustomScannerImpl.class.getName()) ? CustomScannerImpl.class : null;
        }
    }

    @Test
    public void hardwareScannersByManufacturerThenModel() {
        assertEquals(HoneywellScannerImpl.class, choice("Honeywell", "CT40"));
        assertEquals(UrovoScannerImpl.class, choice("iData", "K1"));
        assertEquals(ZebraScannerImpl.class, choice("Zebra Technologies", "TC21"));
        assertEquals(DatalogicScannerImpl.class, choice("Datalogic", "Memor 10"));
        // The manufacturer wins over the model.
        assertEquals(HoneywellScannerImpl.class, choice("HONEYWELL", "V700"));
        // An unknown manufacturer leaves the choice to the model.
        assertEquals(RangerProScannerImpl.class, choice("acme", "V700"));
        assertEquals(RangerProScannerImpl.class, choice("Custom", "P-Ranger"));
        assertEquals(CustomScannerImpl.class, choice("acme", "P_RANGER"));
        assertEquals(CustomScannerImpl.class, choice("acme", "V710"));
    }

    @Test
    public void anyOtherDeviceScansWithTheCamera() {
        // isAssignableFrom, because the camera path may come as a subclass such as
        // ZXingScannerImpl or MLKitScannerImpl.
        assertTrue(CameraScannerImpl.class.isAssignableFrom(choice("Samsung", "SM-A525F")));
        // The manufacturer Custom with an unlisted model still ends on the camera.
        assertTrue(CameraScannerImpl.class.isAssignableFrom(choice("Custom", "K3")));
    }
}
