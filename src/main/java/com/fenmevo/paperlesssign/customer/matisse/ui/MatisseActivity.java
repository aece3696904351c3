/*
 * Lists MediaStore images on a background thread into a three-column grid, and lets the user
 * toggle a selection limited by maxSelectable and the spec's filters. Apply turns the selected
 * Uris into a result according to the launch mode. A photo taken from the capture cell is checked
 * by the same filters and goes through the same apply path. In MODE_PHOTO and MODE_OCR the first
 * Uri is processed on a worker thread while the loading dialog shows. MODE_OCR may chain to the
 * cropper, whose result is forwarded from onActivityResult. items feeds the grid, and selected
 * keeps click order for numbering.
 */
package com.fenmevo.paperlesssign.customer.matisse.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.activity.CameraActivity;
import com.fenmevo.paperlesssign.activity.CameraOcrActivity;
import com.fenmevo.paperlesssign.activity.CropperActivity;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.fenmevo.paperlesssign.bean.PhotoBaseBean;
import com.fenmevo.paperlesssign.customer.matisse.MimeType;
import com.fenmevo.paperlesssign.customer.matisse.filter.Filter;
import com.fenmevo.paperlesssign.customer.matisse.internal.entity.Item;
import com.fenmevo.paperlesssign.customer.matisse.internal.entity.SelectionSpec;
import com.fenmevo.paperlesssign.customer.view.loading.LoadingDialog;
import com.fenmevo.paperlesssign.params.AztInnerParams;
import com.fenmevo.paperlesssign.utils.AztImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;


/**
 * 相册选择界面：网格列出 MediaStore 中所选类型的图片，可拍照，确定后按模式返回
 * MODE_URI：所选 Uri（Matisse.obtainResult）；MODE_PHOTO：压缩+水印后的 PHOTO_CONFIG；
 * MODE_OCR：经裁剪后的 OCR_DIRECTION
 */
public class MatisseActivity extends AppCompatActivity {
    /**
     * Intent keys: the SelectionSpec to use, one of the MODE_* values, and the returned ArrayList
     * of Uris.
     */
    public static final String EXTRA_SPEC = "extra_selection_spec";
    public static final String EXTRA_MODE = "extra_selection_mode";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    /**
     * Any other mode value falls into apply's last branch and behaves like MODE_URI.
     */
    public static final int MODE_URI = 0;
    public static final int MODE_PHOTO = 1;
    public static final int MODE_OCR = 2;

    private static final int SPAN_COUNT = 3;
    /**
     * Kept distinct from AztInnerParams.CROPPER_REQUEST_CODE, since onActivityResult tells the two
     * flows apart by this code.
     */
    private static final int REQUEST_CAPTURE = 24;
    /**
     * Holds the capture file path across recreation, so onActivityResult can still find the photo
     * after onCreate restores it.
     */
    private static final String STATE_CAPTURE_PATH = "state_capture_path";

    private SelectionSpec spec;
    private int mode;
    /**
     * items is only replaced on the UI thread. selected is ordered by click, so index + 1 gives
     * the number shown in countable mode.
     */
    private final List<Item> items = new ArrayList<>();
    private final List<Item> selected = new ArrayList<>();

    private RecyclerView grid;
    private Button applyButton;
    private ImageView previewView;
    private MediaAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Screen width divided by SPAN_COUNT with integer division, e.g. 1080 / 3 = 360 px; it sets
     * each cell's height and the thumbnail size.
     */
    private int cellSize;
    private File captureFile;
    /**
     * Kept as a field so the bean filled in processOcr is the one handed to the cropper.
     */
    private OcrDecoderBean ocrBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = (SelectionSpec) getIntent().getSerializableExtra(EXTRA_SPEC);
        // Without a spec the picker runs on defaults: every MIME type, one image, no capture cell.
        if (spec == null) spec = new SelectionSpec();
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_URI);
        setRequestedOrientation(spec.orientation);
        setContentView(R.layout.azt_matisse_activity);
        // Recreate the pending capture file only when a path was saved; otherwise captureFile
        // stays null and a capture result is ignored.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAPTURE_PATH) != null) {
            captureFile = new File(savedInstanceState.getString(STATE_CAPTURE_PATH));
        }
        loadingDialog = new LoadingDialog(this);

        // Must be computed before the adapter binds any cell.
        cellSize = getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
        grid = findViewById(R.id.azt_matisse_grid);
        grid.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        adapter = new MediaAdapter();
        grid.setAdapter(adapter);

        previewView = findViewById(R.id.azt_matisse_preview);
        previewView.setOnClickListener(v -> previewView.setVisibility(View.GONE));

        applyButton = findViewById(R.id.azt_matisse_apply);
        // Uris are collected in selection order, which MODE_PHOTO and MODE_OCR rely on by taking
        // the first one.
        applyButton.setOnClickListener(v -> {
            List<Uri> uris = new ArrayList<>();
            for (Item item : selected) uris.add(item.getUri());
            apply(uris);
        });
        // Shows a disabled button with a 0 count until something is selected.
        refreshApply();
        loadMedia();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no capture is pending.
        if (captureFile != null) outState.putString(STATE_CAPTURE_PATH, captureFile.getAbsolutePath());
    }

    /**
     * 后台查询 MediaStore 图片（按所选 MIME 类型，新的在前）
     */
    private void loadMedia() {
        // The query runs off the main thread, and the list reaches the adapter only through
        // runOnUiThread.
        new Thread(() -> {
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME};
            // One placeholder per type, with names passed as bind arguments, e.g. JPEG and PNG
            // give MIME_TYPE IN (?,?) with their two MIME names; rows come newest first by
            // DATE_ADDED.
            StringBuilder selection = new StringBuilder();
            String[] args = new String[spec.mimeTypes.size()];
            int i = 0;
            for (MimeType type : spec.mimeTypes) {
                selection.append(i == 0 ? "" : ",").append("?");
                args[i++] = type.getMimeTypeName();
            }
            List<Item> result = new ArrayList<>();
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.MIME_TYPE + " IN (" + selection + ")", args,
                    MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                // A null cursor leaves the result empty.
                while (cursor != null && cursor.moveToNext()) {
                    result.add(Item.valueOf(cursor));
                }
            } catch (Exception e) {
                // On failure the result keeps whatever rows were read before the error.
                e.printStackTrace();
            }
            // The list is swapped on the UI thread so the adapter never sees it change mid-layout.
            runOnUiThread(() -> {
                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * 选中/取消选中；超出数量或被过滤器拒绝时提示
     */
    private void toggle(Item item) {
        // Items match by Uri. Removing is always allowed, and the count limit is checked before
        // the filters, so with maxSelectable 1 and one image chosen a second tap shows the limit
        // toast without consulting the filters.
        int index = indexOfSelected(item);
        if (index >= 0) {
            selected.remove(index);
        } else {
            if (selected.size() >= spec.maxSelectable) {
                Toast.makeText(this, "最多只能选择" + spec.maxSelectable + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            String reason = check(item);
            if (reason != null) {
                Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(item);
        }
        // The whole grid is refreshed because removing one item renumbers every later selected
        // cell in countable mode.
        adapter.notifyDataSetChanged();
        refreshApply();
    }

    /**
     * Filters run in list order and the first non-null reason wins; an empty list accepts every
     * item.
     */
    private String check(Item item) {
        for (Filter filter : spec.filters) {
            String reason = filter.filter(this, item);
            if (reason != null) return reason;
        }
        return null;
    }

    /**
     * Linear search by Uri equality; returns the position in click order, or -1.
     */
    private int indexOfSelected(Item item) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getUri().equals(item.getUri())) return i;
        }
        return -1;
    }

    private void refreshApply() {
        // For example, 2 chosen out of 9 shows (2/9); the button is disabled at 0.
        applyButton.setEnabled(!selected.isEmpty());
        applyButton.setText("确定(" + selected.size() + "/" + spec.maxSelectable + ")");
    }

    private void showPreview(Item item) {
        previewView.setVisibility(View.VISIBLE);
        // The preview view covers the grid until it is tapped or back is pressed.
        spec.imageEngine.loadImage(this, previewView, item.getUri());
    }

    @Override
    public void onBackPressed() {
        // Back closes an open preview first; only a second press cancels the picker.
        if (previewView.getVisibility() == View.VISIBLE) {
            previewView.setVisibility(View.GONE);
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 拍照：照片写入文件，通过 FileProvider 的 Uri 交给相机应用
     */
    private void capture() {
        // Reached only from the capture cell, which the adapter adds only when captureStrategy is
        // set. Public photos go to the shared Pictures directory, others to the app's own external
        // Pictures directory.
        File dir = spec.captureStrategy.isPublic()
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) dir.mkdirs();
        // The name is built from the current time to the second, e.g. IMG_ followed by date_time
        // and .jpg.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        captureFile = new File(dir, name);
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(this, spec.captureStrategy.getAuthority(), captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write the photo through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, from the camera or the cropper, leaves the picker open with its
        // selection unchanged.
        if (resultCode != Activity.RESULT_OK) {
            // 取消拍照或裁剪：留在选择界面
            return;
        }
        if (requestCode == REQUEST_CAPTURE && captureFile != null) {
            if (spec.captureStrategy.isPublic()) {
                // Only public photos are scanned so they enter MediaStore; private files stay out
                // of it.
                MediaScannerConnection.scanFile(this, new String[]{captureFile.getAbsolutePath()}, new String[]{MimeType.JPEG.getMimeTypeName()}, null);
            }
            // The Uri is rebuilt from captureFile, which may have been restored from saved state.
            Uri uri = FileProvider.getUriForFile(this, spec.captureStrategy.getAuthority(), captureFile);
            // The photo is checked by the same filters as grid items, using an Item with id -1 and
            // the file's actual length as its size.
            String reason = check(new Item(-1, uri, MimeType.JPEG.getMimeTypeName(), captureFile.length(), captureFile.getName()));
            if (reason != null) {
                Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                return;
            }
            // 拍到的照片即为所选
            List<Uri> uris = new ArrayList<>();
            uris.add(uri);
            apply(uris);
        } else if (requestCode == AztInnerParams.CROPPER_REQUEST_CODE && data != null) {
            Intent result = new Intent();
            // The cropper's OCR_CONFIG is passed straight through as this picker's result.
            result.putExtra(CameraOcrActivity.OCR_CONFIG, data.getSerializableExtra(CameraOcrActivity.OCR_CONFIG));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private void apply(List<Uri> uris) {
        // An empty list does nothing, so apply never returns an empty result.
        if (uris.isEmpty()) return;
        if (mode == MODE_PHOTO) {
            loadingDialog.show();
            processPhoto(uris);
        } else if (mode == MODE_OCR) {
            loadingDialog.show();
            processOcr(uris.get(0));
        } else {
            Intent result = new Intent();
            // Copied into an ArrayList because putParcelableArrayListExtra requires one; the flag
            // passes read access on to the caller.
            result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, new ArrayList<>(uris));
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * 与拍照界面相同：压缩到订单照片目录 F-<id>-<index>.jpg，有水印配置时另存 -mark.jpg
     */
    private void processPhoto(List<Uri> uris) {
        // Reads PHOTO_CONFIG from the launching intent and hands the first Uri's bytes, the config
        // and the intent to CameraActivity.savePhoto. On success the dialog is left for onDestroy
        // to dismiss; on failure it is dismissed and the exception message is shown, so the user
        // can pick again.
        Intent inputIntent = getIntent();
        PhotoBaseBean basePhoto = (PhotoBaseBean) inputIntent.getSerializableExtra(CameraActivity.PHOTO_CONFIG);
        new Thread(() -> {
            try {
                CameraActivity.savePhoto(readBytes(uris.get(0)), basePhoto, inputIntent);
                runOnUiThread(() -> {
                    Intent result = new Intent();
                    result.putExtra(CameraActivity.PHOTO_CONFIG, basePhoto);
                    result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, new ArrayList<>(uris));
                    setResult(RESULT_OK, result);
                    finish();
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    dismissLoading();
                    Toast.makeText(MatisseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * 与 OCR 拍照界面相同：长边缩放到 1600px 存为 ocr_origin.jpg，有识别框时交给裁剪界面
     */
    private void processOcr(Uri uri) {
        // The bean from the launching intent is updated in place with the saved path.
        ocrBean = (OcrDecoderBean) getIntent().getSerializableExtra(CameraOcrActivity.OCR_CONFIG);
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                byte[] data = readBytes(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are decoded.
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // 解码时按 2 的幂缩小，但长边不小于 1600
                int longSide = Math.max(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (longSide / (options.inSampleSize * 2) >= 1600) options.inSampleSize *= 2;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IOException e) {
                // Both a read error and undecodable data end with bitmap null, which the user sees
                // as a toast.
                e.printStackTrace();
            }
            if (bitmap == null) {
                runOnUiThread(() -> {
                    dismissLoading();
                    Toast.makeText(MatisseActivity.this, "图片无法读取，请重新选择", Toast.LENGTH_SHORT).show();
                });
                return;
            }
            Matrix matrix = new Matrix();
            // Rescales the long side to exactly 1600, e.g. 2000 px gives a scale of 0.8; an 800 px
            // image gives 2.0 and is enlarged.
            float scale = 1600f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The file name is fixed, so each run overwrites the previous original.
            String originPath = AztApplicationInit.baseCompressor.getOcrPath() + "ocr_origin.jpg";
            AztImageUtils.saveRealImage(scaled, originPath);
            ocrBean.setPhotoBase(originPath);
            runOnUiThread(() -> {
                dismissLoading();
                // With crop boxes the flow continues in the cropper and finishes in
                // onActivityResult; without them the bean is returned at once.
                if (ocrBean.getBoxes() != null && ocrBean.getBoxes().size() > 0) {
                    CropperActivity.toCropper(MatisseActivity.this, ocrBean, AztInnerParams.CROPPER_REQUEST_CODE);
                } else {
                    Intent result = new Intent();
                    result.putExtra(CameraOcrActivity.OCR_CONFIG, ocrBean);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }).start();
    }

    private byte[] readBytes(Uri uri) throws IOException {
        // Reads the whole stream into memory in 8 KB chunks; a null stream from the resolver
        // becomes an IOException, which callers report.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("无法读取图片: " + uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private void dismissLoading() {
        // The guard lets this run from worker callbacks and from onDestroy, even after the dialog
        // is cleared or was never shown.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Cleared so a later dismissLoading call does nothing.
        loadingDialog = null;
    }

    /**
     * 网格：有拍照配置时首格为拍照入口，其余为图片
     */
    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_CAPTURE = 0;
        private static final int TYPE_MEDIA = 1;

        /**
         * 1 when a capture cell leads the grid, else 0; every position maps to an item by
         * subtracting it.
         */
        private int offset() {
            return spec.captureStrategy != null ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset() ? TYPE_CAPTURE : TYPE_MEDIA;
        }

        @Override
        public int getItemCount() {
            // For example, 10 images plus a capture cell gives 11 positions.
            return items.size() + offset();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    viewType == TYPE_CAPTURE ? R.layout.azt_matisse_capture_item : R.layout.azt_matisse_item, parent, false);
            // The width comes from the grid's span, and fixing the height here makes each cell
            // square.
            view.getLayoutParams().height = cellSize;
            return viewType == TYPE_CAPTURE ? new CaptureHolder(view) : new MediaHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CaptureHolder) {
                holder.itemView.setOnClickListener(v -> capture());
                return;
            }
            MediaHolder mediaHolder = (MediaHolder) holder;
            Item item = items.get(position - offset());
            // For example, a 360 px cell at scale 0.5 loads a 180 px thumbnail.
            spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (cellSize * spec.thumbnailScale), mediaHolder.thumb, item.getUri());
            int index = indexOfSelected(item);
            if (index >= 0) {
                // Countable mode shows the 1-based click order, e.g. the second pick shows 2;
                // otherwise a check mark.
                mediaHolder.check.setText(spec.countable ? String.valueOf(index + 1) : "✓");
                mediaHolder.check.setBackgroundColor(Color.parseColor("#FFFFC107"));
            } else {
                mediaHolder.check.setText("");
                mediaHolder.check.setBackgroundColor(Color.parseColor("#66000000"));
            }
            // The check badge always toggles; the thumbnail opens the preview when showPreview is
            // set and otherwise toggles.
            mediaHolder.check.setOnClickListener(v -> toggle(item));
            mediaHolder.thumb.setOnClickListener(v -> {
                if (spec.showPreview) showPreview(item);
                else toggle(item);
            });
        }
    }

    private static class CaptureHolder extends RecyclerView.ViewHolder {
        CaptureHolder(View itemView) {
            super(itemView);
        }
    }

    private static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView check;

        MediaHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.azt_matisse_thumb);
            check = itemView.findViewById(R.id.azt_matisse_check);
        }
    }
}
