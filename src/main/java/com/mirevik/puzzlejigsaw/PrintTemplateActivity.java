/*
 * Shows the image whose Uri arrives in the launching intent's imageUri extra, and offers two
 * floating buttons to share or print it. Sharing is delegated to ShareUtils, while printing goes
 * through PrintHelper, scaled to fit on a portrait page. Both handlers read the imageUri field at
 * click time, so they see whatever onCreate stored last. The toolbar's navigation icon closes the
 * activity, as does the back button.
 */
package com.mirevik.puzzlejigsaw;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirevik.business.ShareUtils;
import com.mirevik.puzzle.databinding.ActivityPrintTemplateBinding;

import java.io.FileNotFoundException;

public class PrintTemplateActivity extends AppCompatActivity {
    private static final String TAG = "PrintTemplateActivity";

    ImageView iv;
    FloatingActionButton btnShare;
    FloatingActionButton btnPrint;
    Uri imageUri;

    ActivityPrintTemplateBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View binding supplies the layout root and the toolbar inside the included appBar, while
        // the image and both buttons are still looked up by id.
        binding = ActivityPrintTemplateBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        setSupportActionBar(binding.appBar.toolbar);
        binding.appBar.toolbar.setNavigationOnClickListener((v)->this.finish());
        binding.appBar.toolbar.setTitle(R.string.share_and_print);

        iv = findViewById(R.id.iv);
        btnShare = findViewById(R.id.fab_share);
        btnPrint = findViewById(R.id.fab_print);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareUtils().share(PrintTemplateActivity.this,imageUri);
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //context was set on constructor
                PrintHelper photoPrinter = new PrintHelper(PrintTemplateActivity.this);
                photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                photoPrinter.setOrientation(PrintHelper.ORIENTATION_PORTRAIT);
                try {
                    // printBitmap opens the Uri itself; if no file can be found behind it, a short
                    // snackbar anchored to the print button reports it instead of crashing.
                    photoPrinter.printBitmap("print page", imageUri);
                } catch (FileNotFoundException e) {
                    Snackbar.make(btnPrint,"image file is not existed!",Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Read after the listeners are attached, which is fine because they only dereference
        // imageUri when clicked; a missing extra leaves it null.
        imageUri = getIntent().getParcelableExtra("imageUri");
        iv.setImageURI(imageUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

}
