/*
 * Lets callers start CropActivity through the Activity Result API with a CropImageParameter and
 * get the cropped file's Uri back, or null when no result came.
 */
package widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CropImageResultContract extends ActivityResultContract<CropImageParameter, Uri> {
    /**
     * 构造Intent
     *
     * @return 返回启动CropActivity的Intent
     */
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, CropImageParameter input) {
        // Every getter of input is called, so a null parameter throws here; each extra key is the
        // name of the field it copies.
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("srcUri", input.getSrcUri());
        intent.putExtra("destUri", input.getDestUri());
        intent.putExtra("aspectX", input.getAspectX());
        intent.putExtra("aspectY", input.getAspectY());
        intent.putExtra("outputX", input.getOutputX());
        intent.putExtra("outputY", input.getOutputY());
        intent.putExtra("outScale", input.isOutScale());
        intent.putExtra("showAllAspect", input.isShowAllAspect());
        return intent;
    }

    /**
     * 解析返回结果
     *
     * @param intent     返回当前intent
     * @return 返回裁剪后文件uri，
     */
    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        // Any result other than RESULT_OK, such as a cancel, or a result with no intent, yields
        // null, so callers must handle a null Uri.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Also null when the returned intent carries no cropUri extra.
            return intent.getParcelableExtra("cropUri");
        }
        return null;
    }
}
