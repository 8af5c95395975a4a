package widget;

import androidx.appcompat.app.AppCompatActivity;

public class CropActivity extends AppCompatActivity {
}
