/*
 * Shows photos given as file paths, each row a thumbnail with the name at the same position in a
 * second list. Drawing a row also re-encodes the photo on disk: the file is decoded, resampled
 * while both sides are at least 1024 pixels, and compressed to JPEG at falling quality until it is
 * under 200 KiB. The result is written back over the same path, then decoded again with a sample
 * size chosen for a 70 by 70 box. All of this runs on every getView call.
 */
package it.htg.logistica.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.htg.logistica.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
    private static final String TAG = "PhotoAdapter";
    private static final int PHOTO_WIDTH = 70;
    private static final int PHOTO_HEIGHT = 70;
    /**
     * Static, so the last adapter built sets it for every instance.
     */
    private static Context context;
    private LayoutInflater inflater;
    private ArrayList<String> photoUriList;
    /**
     * Matched to photoUriList by position, so it must be at least as long.
     */
    private ArrayList<String> photoNamesList; // new list for names

    public PhotoAdapter(Context appContext, ArrayList<String> photoUriList,ArrayList<String> photoNamesList) {
        context = appContext;
        this.photoUriList = photoUriList;
        this.photoNamesList = photoNamesList; // initialize the photoNamesList
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null path list counts as empty, so getView is never asked for a row.
        return (photoUriList != null) ? photoUriList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (photoUriList != null) ? photoUriList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView == null) {

            view = inflater.inflate(R.layout.photo_list_item, null);

            ViewHolder holder = new ViewHolder();
            holder.photoIcon = (ImageView) view.findViewById(R.id.photoIcon);
            holder.photoName = (TextView) view.findViewById(R.id.photoName);
            view.setTag(holder);

        } else {
            view = convertView;
        }

        // New and recycled views alike carry their holder as the tag, so findViewById runs once
        // per view.
        ViewHolder holder = (ViewHolder) view.getTag();
        Bitmap photoBitmap = decodeSampledBitmapFromFile(photoUriList.get(position), PHOTO_WIDTH, PHOTO_HEIGHT);

        holder.photoIcon.setImageBitmap(photoBitmap);
        holder.photoName.setText(photoNamesList.get(position));
        return view;
    }

    private static Bitmap decodeSampledBitmapFromFile(String photoUri, int reqWidth, int reqHeight) {

        BitmapFactory.Options op = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // returned.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoUri, op);

        // Calculate inSampleSize
        op.inSampleSize = calculateInSampleSize(op, reqWidth, reqHeight);
        op.inJustDecodeBounds = false;

        Bitmap bm = BitmapFactory.decodeFile(photoUri);
        // A missing file or one that is not an image decodes to null: no thumbnail, file untouched.
        if (bm == null) return null;

        // Starts above 100 because each pass subtracts 5 before compressing, so the first try uses
        // quality 99.
        int quality = 104;
        if (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
            BitmapFactory.Options resizeOp = new BitmapFactory.Options();
            resizeOp.inSampleSize = 1;
            // inSampleSize rises by one per pass and the file is decoded again, until the width or
            // the height drops under 1024.
            while (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
                resizeOp.inSampleSize++;
                bm = BitmapFactory.decodeFile(photoUri, resizeOp);
            }
            Log.d(TAG, "Resize: " + resizeOp.inSampleSize);
        }

        int desireSize = (200 * 1024);
        int size = desireSize;

        // lower the JPEG quality until the compressed image is under the target size
        while (size >= desireSize) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // For example, if quality 99 gives 250000 bytes and 94 gives 190000, the loop stops at
            // 94, below 204800, and 94 is then used to write the file.
            quality -= 5;
            Log.d(TAG, "Quality: " + quality);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            byte[] bitmapdata = bos.toByteArray();
            size = bitmapdata.length;
            Log.d(TAG, "Size: " + size);

        }

        FileOutputStream fos = null;
        try {
            // Overwrites the source photo. A failure is only logged, and the thumbnail is then
            // decoded from the file as it stands.
            fos = new FileOutputStream(photoUri);

            bm.compress(Bitmap.CompressFormat.JPEG, quality, fos); /// Compressing the bitmap here for the 200kb

            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "decodeSampledBitmapFromFile Error on saving file");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Uses the sample size from the first bounds read, taken against the 70 by 70 box.
        options.inSampleSize = op.inSampleSize;
        return BitmapFactory.decodeFile(photoUri, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int photoHeight = options.outHeight;
        final int photoWidth = options.outWidth;
        int inSampleSize = 1;

        // For example, a 4000 by 3000 photo against 70 by 70 has halves 2000 and 1500. The size
        // doubles while both halves divided by it exceed 70, through 2, 4, 8 and 16 to 32, where
        // 1500/32 is 46, so 32 is returned. A photo within 70 on both sides gets 1.
        if (photoHeight > reqHeight || photoWidth > reqWidth) {

            final int halfPhotoHeight = photoHeight / 2;
            final int halfPhotoWidth = photoWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfPhotoHeight / inSampleSize) > reqHeight
                    && (halfPhotoWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void setPhotoUriList(ArrayList<String> list) {
        // Replaces only the path list and does not refresh the view; the caller must keep the
        // names list aligned and notify the adapter.
        this.photoUriList = list;
    }

    static class ViewHolder {
        private ImageView photoIcon;
        private TextView photoName;
    }
}
