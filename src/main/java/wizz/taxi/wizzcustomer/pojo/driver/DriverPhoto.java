/*
 * Shows a driver's photo in an ImageView and caches it as PNG bytes, both on this object and
 * inside the stored booking for the job. getDriverPhoto first asks the server for the photo URL;
 * the callback saves the URL and downloads the image through Glide, whose listener, on the UI
 * thread, converts the bitmap to bytes, writes them into the booking and then shows it. Alongside
 * that request, bytes already in the stored booking are shown at once; failing that, this object's
 * own bytes, a known URL or a second URL request are tried in that order.
 */
package wizz.taxi.wizzcustomer.pojo.driver;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.api.calls.ServerCallDriverPhotoUrl;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class DriverPhoto implements Serializable {

    /**
     * Set by the server's URL callback and read by the Glide download; stays null until such a
     * callback has run on this instance.
     */
    private String driverPhotoURL = null;
    /**
     * PNG bytes of the last downloaded photo; when non-null, the branch without stored booking
     * bytes decodes these instead of downloading.
     */
    private byte[] driverPhotoBytes = null;

    /**
     * jobID must name a stored booking whose driver and photo are non-null, because they are
     * dereferenced without checks, and context must be an Activity for the cast in the Glide
     * listener.
     */
    public void getDriverPhoto(int driverID, Context context, ImageView driverPhotoView, long jobID) {

       // A zero driver ID skips all work, leaving the view unchanged.
       if(driverID == 0){
           return;
       }

        Booking booking = MyApplication.getInstance().getBookingSQLHelper().getBooking(jobID);
        ServerCallDriverPhotoUrl getPhotoUrl = new ServerCallDriverPhotoUrl();
        // This request is issued on every call, before any cache is checked; its callback stores
        // the URL and starts a download that also persists the bytes.
        getPhotoUrl.getPhotoUrl(driverID, driverPhotoURL->{
            this.driverPhotoURL = driverPhotoURL;
            getDriverPhotoWithGlide(context, driverPhotoView, jobID);
        });

        // Bytes already saved in the stored booking come first and are handed to Glide directly,
        // with no URL needed.
        if(booking.getDriver().getPhoto().driverPhotoBytes != null){
            Glide.with(context).load(booking.getDriver().getPhoto().driverPhotoBytes).into(driverPhotoView);
        } else {
            if(driverPhotoBytes == null){
                // A URL kept from an earlier callback on this instance is downloaded straight away
                // without asking the server.
                if(!StringUtils.isNullOrEmpty(driverPhotoURL)){
                    getDriverPhotoWithGlide(context, driverPhotoView, jobID);
                } else {
                    ServerCallDriverPhotoUrl serverCallDriverPhotoUrl = new ServerCallDriverPhotoUrl();
                    serverCallDriverPhotoUrl.getPhotoUrl(driverID, driverPhotoURL -> {
                        this.driverPhotoURL = driverPhotoURL;
                        getDriverPhotoWithGlide(context, driverPhotoView, jobID);
                    });
                }
            } else {
                // Bytes cached on this instance by an earlier download are decoded synchronously
                // on the calling thread.
                getDriverPhotoCached(context, driverPhotoView);
            }
        }
    }

    private void getDriverPhotoWithGlide(Context context, ImageView driverPhotoView, long jobID){
        // submit() has no view target, so the image reaches the view only through the listener
        // below.
        Glide.with(context)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if(bitmap != null){
                            // Stored on the UI thread, where the other booking updates are made, so
                            // this read and write of the booking can't undo one of them.
                            ((Activity) context).runOnUiThread(() -> {
                                bitmapToByteArray(bitmap, jobID);
                                driverPhotoView.setImageBitmap(bitmap);
                            });
                        }
                        // Returning false lets Glide finish the request normally rather than
                        // treating it as handled by the listener.
                        return false;
                    }
                    @Override public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed load changes nothing: the view keeps its current image and no
                        // bytes are stored.
                        return false;
                    }
                })
                .load(this.driverPhotoURL)
                .submit();
    }

    private void getDriverPhotoCached(Context context, ImageView driverPhotoView){
        driverPhotoView.setImageBitmap(byteArrayToBitmap(context));
    }

    private void bitmapToByteArray(Bitmap bitmap, long jobID){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        this.driverPhotoBytes = stream.toByteArray();
        // Update bookingPojo
        Booking booking = MyApplication.getInstance().getBookingSQLHelper().getBooking(jobID);
        // The booking is read fresh by jobID so the bytes go onto the latest stored copy;
        // updateBooking then persists it, so the next getDriverPhoto for this job takes the
        // stored-bytes branch.
        booking.getDriver().getPhoto().driverPhotoBytes = this.driverPhotoBytes;
        MyApplication.getInstance().getBookingSQLHelper().updateBooking(booking);
    }

    private Bitmap byteArrayToBitmap(Context context){
        if(this.driverPhotoBytes != null && driverPhotoBytes.length > 0){
            return BitmapFactory.decodeByteArray(driverPhotoBytes, 0, driverPhotoBytes.length);
        } else {
            // Null or empty bytes fall back to the app's launcher foreground image instead of
            // returning null.
            return BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_launcher_foreground );
        }
    }
}
