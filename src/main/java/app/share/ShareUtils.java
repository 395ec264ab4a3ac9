/*
 * Builds share content for the current editor document. pickTarget gathers ShareData from the
 * document's crop and scale steps plus an optional image entry, then lets StickerRegistry choose
 * one. getShareText turns that data into the message text, and createShareIntent wraps an image
 * URI and the text in an ACTION_SEND intent.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import app.ResourceIds;
import app.operation.CropStep;
import core.base.operations.ResizeStep;
import app.operation.ScaleStep;

import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;
import com.calridor.framework.StickerRegistry;

import app.core.share.payload.ShareData;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    public static ShareData pickTarget(ShareData imageShare) {
        EditorSession sess = EditorSession.getInstance();
        ImageDocument doc = sess.getCurrentDocument();
        // With no open document there is nothing to share, so null is returned before any steps
        // are read.
        if (doc == null)
            return null;

        List<ShareData> dataList = new ArrayList<>();
        ResizeStep[] ops = doc.getOperations();
        if (ops != null && ops.length != 0) {
            for (ResizeStep o : ops) {
                ShareData data = null;
                // Only CropStep and ScaleStep supply share data. Other step types are skipped, as
                // are steps whose data is null.
                if (o instanceof CropStep)
                    data = ((CropStep) o).getShareData();
                else if (o instanceof ScaleStep)
                    data = ((ScaleStep) o).getShareData();
                if (data != null)
                    dataList.add(data);
            }
        }
        // The caller's image entry is appended after all step entries.
        if (imageShare != null)
            dataList.add(imageShare);
        if (dataList.size() == 0)
            return null;
        return StickerRegistry.getInstance().pickBest(dataList);
    }

    private static String getTextOf(ShareData data, boolean discardTag) {
        if (data == null)
            return null;
        String text = data.getText();
        if (!TextUtils.isEmpty(text))
            return text;
        // Falls back to the tag when there is no text. Tag "sun" gives "#sun " when discarding,
        // otherwise "#sun #".
        String tag = data.getTag();
        if (!TextUtils.isEmpty(tag)) {
            text = "#" + tag + " ";
            return discardTag ? text : text + "#";
        }
        return null;
    }

    private static String getSharingText(Context context, boolean discardTag) {
        final Resources res = context.getResources();
        String text = res.getString(ResourceIds.sharing_text);
        return discardTag ? text + " " : text + " #";
    }

    public static String getShareText(Context context, ShareData data, int shareOption){
        if (shareOption == 0)//No text
            return "";
        boolean discardTag = shareOption != -1;//Discard tag means no trailing '#' is appended
        final String dataText = ShareUtils.getTextOf(data, discardTag);
        // Missing or empty data text falls back to the sharing text resource. Option -1 appends "
        // #"; any other nonzero option appends a single space.
        return dataText==null || "".equals(dataText)?  ShareUtils.getSharingText(context, discardTag) : dataText;
    }

    public static Intent createShareIntent(Context context, String uri, String text) {
        final Resources res = context.getResources();

        Intent share = new Intent(Intent.ACTION_SEND);
        // The generic image MIME type lets any app that accepts images handle the intent.
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        share.putExtra(Intent.EXTRA_SUBJECT, res.getString(ResourceIds.sharing_subject));
        share.putExtra(Intent.EXTRA_TEXT, text);
        return share;
    }
}
