/*
 * Carries the settings for one crop request: source and destination Uris, the crop frame's aspect
 * ratio, the maximum output size and two flags. CropImageResultContract reads every field through
 * its getter and copies each into an intent extra of the same name, so a new field needs both an
 * accessor here and a putExtra there. Instances are plain mutable holders with no validation of
 * any value.
 */
package widget;

import android.net.Uri;

public class CropImageParameter {
    /**
     * 源文件
     */
    private Uri srcUri;
    /**
     * 输出文件，待存放裁剪结果的文件
     */
    private Uri destUri;
    /**
     * 裁剪框横向比例
     */
    private int aspectX;
    /**
     * 裁剪框纵向比例
     */
    private int aspectY;
    /**
     * 裁剪后期望水平输出的最大值
     */
    private int outputX;
    /**
     * 裁剪后期望纵向输出的最大值
     */
    private int outputY;
    /**
     * 输出文件大小是否按指定的最大尺寸缩放
     */
    private boolean outScale;
    /**
     * 是否显示所有裁剪选项
     */
    private boolean showAllAspect;

    /**
     * Leaves both Uris null, every int zero and both flags false, so callers must set each value
     * the crop needs.
     */
    public CropImageParameter() {
    }

    /**
     * Argument order is the aspect pair, then the output size pair, each x before y, then outScale
     * before showAllAspect; swapping same-typed arguments compiles silently.
     */
    public CropImageParameter(Uri srcUri, Uri destUri, int aspectX, int aspectY, int outputX, int outputY, boolean outScale, boolean showAllAspect) {
        this.srcUri = srcUri;
        this.destUri = destUri;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.outScale = outScale;
        this.showAllAspect = showAllAspect;
    }

    public boolean isShowAllAspect() {
        return showAllAspect;
    }

    public void setShowAllAspect(boolean showAllAspect) {
        this.showAllAspect = showAllAspect;
    }

    public boolean isOutScale() {
        return outScale;
    }

    public void setOutScale(boolean outScale) {
        this.outScale = outScale;
    }

    public Uri getDestUri() {
        return destUri;
    }

    public void setDestUri(Uri destUri) {
        this.destUri = destUri;
    }

    public Uri getSrcUri() {
        return srcUri;
    }

    public void setSrcUri(Uri srcUri) {
        this.srcUri = srcUri;
    }

    public int getAspectX() {
        return aspectX;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public void setOutputX(int outputX) {
        this.outputX = outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public void setOutputY(int outputY) {
        this.outputY = outputY;
    }
}
