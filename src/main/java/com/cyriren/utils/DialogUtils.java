/*
 * Builds and shows confirmation dialogs with MDialog's alert builder, and opens the post menu next
 * to an anchor view. The two shorter showConfirmDialog overloads resolve text from resources and
 * pass it on to the full overload, which is the only one that builds and shows a dialog.
 */
package com.cyriren.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bralaren.framework.widget.dialog.MDialog;
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.view.PostMenu;

public class DialogUtils {
    
    /**
     * Turns the string resource id into text, then takes the String overload's default title and
     * button labels.
     */
    public static MDialog showConfirmDialog(Context context, int message,
            View.OnClickListener clickListener) {
        return showConfirmDialog(context, context.getResources().getString(message), clickListener);
    }
    
    public static MDialog showConfirmDialog(Context context, String message,
            View.OnClickListener clickListener) {
        // The defaults are icon id 0 and the dialog_alert, dialog_ok and dialog_cancel strings.
        // The click listener is attached only to the positive button.
        return showConfirmDialog(context, 0, context.getResources().getString(R.string.dialog_alert),
                message, context.getResources().getString(R.string.dialog_ok),
                context.getResources().getString(R.string.dialog_cancel), clickListener);
    }
    
    /**
     * The dialog is already showing when it is returned.
     */
    public static MDialog showConfirmDialog(Context context, int iconId, String title, String message,
            String okText, String cancelText, View.OnClickListener clickListener) {
        MDialog.AlertDlgBuilder builder = new MDialog.AlertDlgBuilder(context);
        MDialog dialog = builder.setLayoutView(R.layout.widget_mdialog).setGravity(Gravity.CENTER_VERTICAL)
                .setIcon(iconId).setTitle(title).setMessage(message)
                .setPositiveButton(okText, clickListener).setNegativeButton(cancelText, null).create();
        dialog.show();
        return dialog;
    }
    
    public static void showPostMenu(View anchor, PostEntity entity, PostMenu.IMenuItemClickListener l) {
        int width = (int) Application.get().getResources().getDimension(R.dimen.postmenu_width);
        int height = (int) Application.get().getResources().getDimension(R.dimen.postmenu_height);
        PostMenu menu = PostMenu.get();
        menu.setDataSource(entity, l);
        // A drop-down offset is measured from the anchor's bottom-left corner. The x offset puts
        // the menu's right edge 2 px inside the anchor's right edge. The y offset lifts the menu
        // by the anchor and menu heights plus 1 px, so it opens above the anchor.
        menu.showAsDropDown(anchor, anchor.getWidth() - width - 2, -(anchor.getHeight() + height + 1));
    }
}
