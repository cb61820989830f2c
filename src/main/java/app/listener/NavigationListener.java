package app.listener;

import android.os.Bundle;

import java.util.ArrayList;

import app.model.RingtoneItem;
import app.model.TaskItem;

/**
 * The host activity (MainFragmentActivity) as its screens, adapters and dialogs reach it: switch
 * screens and hand items, selections and choices on to the screen that shows them.
 */
public interface NavigationListener {
    void navigateTo(int destination, Bundle args);

    void openMainItem(TaskItem taskItem);

    void openQuickNote(TaskItem taskItem);

    void onMainListUpdate();

    void onFilterChanged();

    void openEndDrawer();

    void onSelectionChanged(ArrayList<TaskItem> checkedList);

    void onItemsChanged(ArrayList<TaskItem> items);

    void onRingtoneSelected(RingtoneItem item);

    void showLanguageDialog();

    void updateItem(TaskItem taskItem);

    void setMenuItemVisible(String type);

    void showHome();

    void dismissImagePicker();

    void updateDrawerMenu();
}
