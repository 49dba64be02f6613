package wizz.taxi.wizzcustomer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do, with Robolectric as the phone (not a test: surefire's default
 * includes leave it out). The stand-in server, the launcher, the splash, then the screen the app
 * opens, saved as target/app-start.png. -Dwizz.registered=true starts as a registered customer.
 *
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dwizz.registered=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void start() throws Exception {
        // The phone's location, on and allowed, in central London.
        AppTestSupport.allowLocation();
        AppTestSupport.fix(51.5074, -0.1278, 5);
        if (Boolean.getBoolean("wizz.registered")) {
            AppTestSupport.registerCustomer();
        }
        Activity screen = AppTestSupport.launch();
        AppTestSupport.run(screen, 2000);

        View decor = screen.getWindow().getDecorView();
        int width = 1080, height = 1920;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; picture: " + png.getAbsolutePath());
    }
}
