package com.meizu.flyme.flymebbs.interfaces;

/**
 * A tap on an attachment segment; the argument is the attachment id.
 */
public interface OnAttachmentClickListener {
    void onClickAttachmentListener(String attachmentId);
}
