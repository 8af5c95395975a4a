/*
 * Reads the picture named by the starting intent, places a CropView between the close button and
 * the ratio button, and lets the user pick a fixed aspect or none before cropping. onCreate copies
 * the extras once into fields, so destUri and the output bounds stay fixed while the screen is
 * open. crop() asks the view for the frame in bitmap pixels, then cuts that part from the decoded
 * bitmap, scales it and writes it before finishing.
 */
package widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.mirevik.puzzle.R;
import com.mirevik.puzzle.databinding.ActivityCropBinding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by CropImageResultContract with the extras of CropImageParameter. Crop writes the framed
 * part of srcUri as JPEG to destUri and returns RESULT_OK with "cropUri" = destUri; close, back or
 * an unreadable source return RESULT_CANCELED without data.
 */
public class CropActivity extends AppCompatActivity {
    ActivityCropBinding binding;
    CropView cropView;
    Bitmap bitmap;
    Uri destUri;
    /**
     * outputX and outputY bound the written picture in pixels; unless outScale is set they can
     * only shrink the crop, never enlarge it.
     */
    int outputX;
    int outputY;
    boolean outScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCropBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        Uri srcUri = intent.getParcelableExtra("srcUri");
        destUri = intent.getParcelableExtra("destUri");
        outputX = intent.getIntExtra("outputX", 0);
        outputY = intent.getIntExtra("outputY", 0);
        outScale = intent.getBooleanExtra("outScale", false);

        // try-with-resources closes the stream even when decoding throws; a read error only leaves
        // bitmap null, which the check below handles.
        try (InputStream input = getContentResolver().openInputStream(srcUri)) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable or undecodable source ends the screen before any view is built, so crop()
        // never runs without a bitmap; no result is set, so the caller receives RESULT_CANCELED.
        if (bitmap == null) {
            finish();
            return;
        }

        cropView = new CropView(this);
        // The view needs an id from the resources because ConstraintSet refers to views only by
        // id.
        cropView.setId(R.id.game_view);
        binding.constraintLayout.addView(cropView);

        // Cloning keeps the constraints the layout already has, so only the new view's edges are
        // added: below the close button, above the ratio button and across the parent's width.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintLayout);
        constraintSet.connect(cropView.getId(), ConstraintSet.TOP, R.id.btn_close, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(cropView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(cropView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(cropView.getId(), ConstraintSet.BOTTOM, R.id.btn_ratio, ConstraintSet.TOP, 0);
        // MATCH_CONSTRAINT makes the view fill the space between those anchors instead of wrapping
        // its content.
        constraintSet.constrainHeight(cropView.getId(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.constrainWidth(cropView.getId(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.applyTo(binding.constraintLayout);

        // Aspect extras that are absent default to 0, which leaves the frame free.
        cropView.setAspect(intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
        cropView.setBitmap(bitmap);

        // The ratio group starts hidden unless the caller asks for every aspect; btnRatio toggles
        // it either way.
        binding.groupRatio.setVisibility(intent.getBooleanExtra("showAllAspect", false) ? View.VISIBLE : View.GONE);
        binding.btnRatio.setOnClickListener(v -> binding.groupRatio.setVisibility(
                binding.groupRatio.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Clearing the checked button keeps the group's display in step with the free frame.
        binding.btnNoRatio.setOnClickListener(v -> {
            binding.groupRatio.clearChecked();
            cropView.setAspect(0, 0);
        });
        // Each ratio button starts the frame over as the largest centred frame of that shape, so
        // any earlier drag is lost.
        binding.btn11.setOnClickListener(v -> cropView.setAspect(1, 1));
        binding.btn43.setOnClickListener(v -> cropView.setAspect(4, 3));
        binding.btn34.setOnClickListener(v -> cropView.setAspect(3, 4));
        binding.btn169.setOnClickListener(v -> cropView.setAspect(16, 9));
        binding.btn916.setOnClickListener(v -> cropView.setAspect(9, 16));

        binding.btnClose.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        binding.btnCrop.setOnClickListener(v -> crop());
    }

    /**
     * Scales the framed part down to fit outputX by outputY (with outScale, up as well) and
     * writes it. A failed write finishes without a result.
     */
    private void crop() {
        // Example: a 2000 by 1000 crop with outputX and outputY both 800 gives min(0.4, 0.8) =
        // 0.4, so the output is 800 by 400; taking the smaller factor keeps both sides inside the
        // bounds and keeps the shape.
        Rect rect = cropView.getCropRect();
        Bitmap out = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        float scale = Math.min((float) outputX / out.getWidth(), (float) outputY / out.getHeight());
        // A scale of 1 or more means the crop already fits, so it is enlarged only when outScale
        // asks for that.
        if (scale < 1 || outScale) {
            out = Bitmap.createScaledBitmap(out, Math.round(out.getWidth() * scale),
                    Math.round(out.getHeight() * scale), true);
        }
        // The result intent carries destUri, not the bitmap, so the caller reads the written JPEG
        // from that uri.
        try (OutputStream output = getContentResolver().openOutputStream(destUri)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, output);
            setResult(RESULT_OK, new Intent().putExtra("cropUri", destUri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
