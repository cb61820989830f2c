/*
 * Robolectric tests of the home-screen widget. Before each test the MasterTable is emptied, and a
 * widget id is allocated from an AppWidgetHost and bound to MyWidgetProvider. An explicit update
 * broadcast then makes the provider fill the view the shadow manager holds for that id. addNote
 * enters notes through WriteNoteActivity as a user would, factory reproduces how a host gets
 * WidgetService's RemoteViewsFactory, and row builds one list item. The tests cover the list
 * contents and refresh, the five launch buttons, and a row tap that leads through
 * MainFragmentActivity to the editor.
 */
package com.ZentaRia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ZentaRia.Main.ListActivity;
import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.Main.MapActivity;
import com.ZentaRia.Main.WidgetGetImageDialogActivity;
import com.ZentaRia.Main.WriteNoteActivity;
import com.ZentaRia.gen.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.PrefKeys;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.model.TaskItem;

/** The home-screen widget as a launcher hosts it (bound through AppWidgetManager, updated by broadcast). */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppWidgetManager manager;
    /**
     * The id bound in bindWidget; factory passes it to the service, and getViewFor reads the
     * widget's view by it.
     */
    private int widgetId;

    @Before
    public void bindWidget() {
        // The instance is discarded; it is built before DatabaseHelper.database is used on the
        // next line.
        new MasterDao(app);
        // Rows stay in the shared database between tests, so the table is emptied first.
        DatabaseHelper.database.delete("MasterTable", null, null);
        manager = AppWidgetManager.getInstance(app);
        // Without this permission bindAppWidgetIdIfAllowed does not bind, and getViewFor would
        // have no view for the id.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        widgetId = new AppWidgetHost(app, 1).allocateAppWidgetId();
        manager.bindAppWidgetIdIfAllowed(widgetId, new ComponentName(app, MyWidgetProvider.class));
        // The update is addressed to the provider with the bound id, as a host's update would be;
        // idle then runs the main-looper work it causes.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, MyWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        idle();
    }

    /**
     * Advances the main looper by one second of virtual time, running everything posted or delayed
     * up to then.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void addNote(String title) {
        Intent intent = new Intent(app, WriteNoteActivity.class).putExtra(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");
        WriteNoteActivity note = Robolectric.buildActivity(WriteNoteActivity.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.uTitleEditText)).setText(title);
        ((EditText) note.findViewById(R.id.uNoteEditText)).setText("text of " + title);
        // Saving through the done menu item makes the note take the editor's real path into the
        // database.
        shadowOf(note).clickMenuItem(R.id.uDoneImageView);
    }

    /** The list as the host loads it: the service's factory for this widget id. */
    private RemoteViewsService.RemoteViewsFactory factory() {
        // The widget id travels as EXTRA_APPWIDGET_ID. onCreate then onDataSetChanged run in the
        // order a host calls them before it reads rows.
        RemoteViewsService service = Robolectric.setupService(WidgetService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** A row as the host's list shows it (applied as a collection child, so its fill-in intent is kept). */
    private View row(RemoteViewsService.RemoteViewsFactory factory, int position, ViewGroup parent) throws Exception {
        RemoteViews views = factory.getViewAt(position);
        // addFlags is not public API, so it is looked up by reflection and made accessible before
        // the call.
        java.lang.reflect.Method collectionChild = RemoteViews.class.getDeclaredMethod("addFlags", int.class);
        collectionChild.setAccessible(true);
        collectionChild.invoke(views, 2);
        // The parent supplies the layout parameters of the built row; the tests pass either a
        // throwaway FrameLayout or the widget's own ListView.
        return views.apply(app, parent);
    }

    private String title(View row) {
        return ((TextView) row.findViewById(R.id.uNoteTitle)).getText().toString();
    }

    @Test
    public void listShowsActiveItemsAndRefreshesAfterTheEditorAddsOne() throws Exception {
        // The note is added before the factory is built, so the factory's first load already holds
        // exactly that one row.
        addNote("Milk");
        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals(1, factory.getCount());
        assertEquals("Milk", title(row(factory, 0, new FrameLayout(app))));

        // Earlier broadcasts, including bindWidget's update, are cleared so only broadcasts caused
        // by the second note and the main screen count.
        shadowOf(app).clearBroadcastIntents();
        addNote("Bread");
        // Starting the main screen and idling is expected to send ACTION_APPWIDGET_UPDATE; the
        // loop only needs at least one such broadcast.
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        idle();
        boolean refreshed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            refreshed |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction());
        }
        assertEquals(true, refreshed);
        // The existing factory does not reload on its own. onDataSetChanged is called as a host
        // would after the update, and then two rows are expected.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        // Titles are compared as a set, so the test fixes no row order.
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < factory.getCount(); i++) titles.add(title(row(factory, i, new FrameLayout(app))));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Milk", "Bread")), titles);
    }

    @Test
    public void buttonsStartTheirScreens() {
        // The two arrays pair each button with the activity its click must start, matched by
        // index.
        View widget = shadowOf(manager).getViewFor(widgetId);
        int[] buttons = {R.id.uCreateList, R.id.uCreateNote, R.id.uPicImage, R.id.uMap_icon, R.id.uLinerTop};
        Class<?>[] screens = {ListActivity.class, WriteNoteActivity.class, WidgetGetImageDialogActivity.class, MapActivity.class, MainFragmentActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each iteration sees only the start
            // caused by its own click.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void tappedRowOpensItsItemInTheEditor() throws Exception {
        addNote("Milk");
        View widget = shadowOf(manager).getViewFor(widgetId);
        ListView list = widget.findViewById(R.id.uListLiew);
        // The row is built against the widget's list, and the adapter below serves that single row
        // in place of any remote adapter.
        final View row = row(factory(), 0, list);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int p) { return null; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View v, ViewGroup g) { return row; }
        });
        // Measuring and laying out at 480x800 creates the list's child views; without that,
        // getChildAt(0) would be null and there would be nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The click is expected to start MainFragmentActivity carrying the row's own extras, which
        // is why row marks its views so the fill-in intent is kept.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // The row's intent names the type "Note" under TaskType and carries the serialized
        // TaskItem under beanObjKey, whose note title is checked.
        assertEquals("Note", opened.getStringExtra("TaskType"));
        TaskItem item = (TaskItem) opened.getSerializableExtra(PrefKeys.beanObjKey);
        assertEquals("Milk", item.getNote().getTitle());

        // Opening that intent must forward to WriteNoteActivity with an item still attached under
        // beanObjKey.
        Activity main = Robolectric.buildActivity(MainFragmentActivity.class, opened).setup().get();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getSerializableExtra(PrefKeys.beanObjKey));
    }
}
