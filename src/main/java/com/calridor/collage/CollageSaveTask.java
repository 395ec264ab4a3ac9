package com.calridor.collage;

import android.content.Context;

import com.calridor.express.operation.CollageEditOperation;
import com.calridor.output.ImageSizes.ImageSize;
import com.calridor.output.SaveController;

/**
 * Utility class for dealing with saving collage editor output
 *
 */
public class CollageSaveTask extends SaveController {

    public CollageSaveTask(SaveController.SaveHost host) {
        super(host);
    }

    /*
     * Start the saving process
     * @param node the node to save
     * @param size the expected save spec for the output
     */
    public void prepareAndSave(CollageOperationItem node, ImageSize size) {
        CollageEditOperation op = node.getOperation();

        // The output size goes onto the operation before the save begins.
        op.setOutputWidth(size.width);
        op.setOutputHeight(size.height);


        beginSave(getHost().getContext(), size);
    }

    @Override
    protected void saveAtSize(Context context, ImageSize size) {
        CollageOperationItem item = (CollageOperationItem) getImage();
        CollageBatchExporter exporter = new CollageBatchExporter(this);

        showProgress(context);
        // The first share of images+1 steps. Example: 3 images give 25.
        onProgress((int) (100.0f/(1.0f + item.getOperation().getImages().size())));

        exporter.start(item, size);
    }
}
