/*
 * Turns a data:packageName/ or data:packageFilePath/ string into PNG bytes of that package's icon
 * for Glide. loadData resolves PackageInfo from the prefix and loads the application icon. It
 * draws the icon into a bitmap when needed, compresses it to PNG and hands a ByteArrayInputStream
 * to the callback. cleanup later closes that stream. All of the work runs synchronously inside
 * loadData, and currentStream is the state it shares with cleanup.
 */
package app.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PackageIconFetcher implements DataFetcher<InputStream> {

    /**
     * Stores the application context taken in the constructor, so the fetcher does not keep the
     * caller's own context.
     */
    public Context appContext;

    public InputStream currentStream;
    public String dataUri;

    public PackageIconFetcher(Context context, String dataUri) {
        this.appContext = context.getApplicationContext();
        this.dataUri = dataUri;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            // loadIconStream handles NameNotFoundException itself and returns null, so only other
            // exceptions reach onLoadFailed. A null stream is still passed to onDataReady.
            currentStream = loadIconStream();
        } catch (Exception e) {
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(currentStream);
    }

    @Override
    public void cleanup() {
        // currentStream is null when no icon was found or loadData never ran.
        if (currentStream != null) {
            try {
                currentStream.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Has nothing to interrupt, because loading finishes inside loadData.
     */
    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide that the data came from the device rather than from a remote source.
        return DataSource.LOCAL;
    }

    public final InputStream loadIconStream() {
        PackageInfo pkg = null;
        Drawable icon = null;
        try {
            pkg = getPackageInfo();
            // getPackageInfo returns null for an unrecognised prefix or an archive it cannot
            // parse, which leaves icon null.
            if(pkg!=null){
                icon = pkg.applicationInfo.loadIcon(appContext.getPackageManager());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(icon==null){
            return null;
        }
        return drawableToStream(icon);
    }

    public final InputStream drawableToStream(Drawable drawable){
        Bitmap bitmap = drawableToBitmap(drawable);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and keeps transparency, so the quality value of 100 has no effect on the
        // output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return new ByteArrayInputStream(output.toByteArray());
    }

    // 将Drawable转化为Bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Bitmap-backed icons are returned as they are, without redrawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth(); // 取drawable的长宽
        // Drawables with no intrinsic size report -1, and clamping to 1 keeps createBitmap from
        // rejecting a non-positive size; for example, a color drawable becomes a 1x1 bitmap.
        if(width<=0){
            width=1;
        }
        int height = drawable.getIntrinsicHeight();
        if(height<=0){
            height=1;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建bitmap

        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap, so the drawable fills it exactly.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public final PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        PackageInfo pkgInfo = null;
        if(dataUri.startsWith("data:packageName/")){
            String packageName = stripPrefix("data:packageName/");
            // Throws NameNotFoundException when no package with this name is installed.
            pkgInfo = appContext.getPackageManager().getPackageInfo(packageName,0);
        } else if(dataUri.startsWith("data:packageFilePath/")) {
            String packageFilePath = stripPrefix("data:packageFilePath/");
            // Parses the archive file without installing it and returns null if the file cannot be
            // parsed.
            pkgInfo = appContext.getPackageManager().getPackageArchiveInfo(packageFilePath, 0);
            if(pkgInfo!=null && pkgInfo.applicationInfo!=null){
                // loadIcon resolves the archive's resources through these paths, so they must
                // point at the file for the archive's own icon to load.
                pkgInfo.applicationInfo.sourceDir = packageFilePath;
                pkgInfo.applicationInfo.publicSourceDir = packageFilePath;
            }
        }
        return pkgInfo;
    }

    public final String stripPrefix(String prefix) {
        // replaceAll treats prefix as a regular expression and removes every match. The two
        // prefixes contain no metacharacters, so data:packageName/com.example.app becomes
        // com.example.app.
        return dataUri.replaceAll(prefix,"");
    }
}
