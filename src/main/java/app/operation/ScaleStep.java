/*
 * A ResizeStep whose subclasses supply the ShareData for sharing a scaled result.
 */
package app.operation;

import app.core.share.payload.ShareData;

import core.base.operations.ResizeStep;

/**
 * A step that scales the image; it may tell what to say when the result is shared.
 */
public abstract class ScaleStep extends ResizeStep
{
    public abstract ShareData getShareData();
}
