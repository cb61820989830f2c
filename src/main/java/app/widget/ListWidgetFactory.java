/*
 * Supplies the rows of a home-screen collection widget from stored tasks. When the host signals a
 * data change, onDataSetChanged sizes a cell as a third of the display and reloads two task lists
 * from MasterDao into notes. The host then calls getCount for the number of rows and getViewAt for
 * each row. getViewAt builds a fresh RemoteViews in the rowView field and fills it according to
 * the item's type with the help of hideIcons, applyColor, applyEditedDate and setClickIntent, so
 * those helpers work on the row being built at that moment.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ZentaRia.Main.ListActivity;
import com.ZentaRia.gen.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.model.ListEntry;
import app.model.NoteRecord;
import app.model.TaskItem;

import app.db.MasterDao;

import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;

import app.backup.MainListFragment;

public class ListWidgetFactory implements RemoteViewsService.RemoteViewsFactory
{
    /**
     * getViewAt reassigns this row on every call and hideIcons writes to it, so hideIcons only
     * makes sense after that assignment.
     */
    RemoteViews rowView = null;

    MasterDao dataStore;

    /**
     * Rows shown by the widget; each reload replaces the whole list, and it stays null until the
     * first onDataSetChanged.
     */
    ArrayList<TaskItem> notes;

    /**
     * Holds primaryItems followed by secondaryItems; this is the input that is converted into
     * rows.
     */
    private ArrayList<NoteRecord> allItems = new ArrayList<NoteRecord>();
    public ArrayList<NoteRecord> primaryItems;
    public ArrayList<NoteRecord> secondaryItems;

	/**
	 * Working lists for the List branch of getViewAt, overwritten for each list row.
	 */
	ArrayList<ListEntry> checklistItems;
	ArrayList<ListEntry> sortedItems;
	
	/*
     * contains the widget id
	 */
	private int widgetId;

	private Context context;

    /**
     * A third of the display's width and height in pixels, recomputed on each data change;
     * cellHeight sets the drawn height of image rows.
     */
    int cellWidth, cellHeight;
    DisplayMetrics metrics;

	RemoteViews itemViews;

	/**
	 * Keeps only the context and the widget id; no data is loaded until the host calls
	 * onDataSetChanged.
	 */
	public ListWidgetFactory(Context context, Intent intent)
	{
        this.context = context;

        // get the appWidgetId
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		metrics = new DisplayMetrics();
	}

    @Override
    public void onCreate(){}

	// updated by the host
    @Override
    public void onDataSetChanged()
    {
        DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 x 2340 display gives cells of 360 x 780, and integer division drops
        // any remainder.
        cellWidth = dMetrics.widthPixels / 3;
        cellHeight = dMetrics.heightPixels / 3;

		loadNotes();
	}

    private void loadNotes()
    {
        // A new MasterDao is created on every reload and is reset after both queries, before the
        // records are copied.
        dataStore = new MasterDao(this.context);

        allItems = new ArrayList<NoteRecord>();

        // Both queries pass status 1 and AppConstants.defaultId; the visible tasks go into
        // allItems first and the draggable ones after them, which fixes the row order.
        primaryItems = dataStore.getVisibleTasksByStatus(1, AppConstants.defaultId);

        secondaryItems= this.dataStore.getDraggableTasksByStatus(1, AppConstants.defaultId);

        dataStore.reset ();

        for (NoteRecord item: primaryItems)
            allItems.add(item);

        for (NoteRecord item: secondaryItems)
            allItems.add(item);

        // convert the records to widget items
        notes = MainListFragment.convertToItems (allItems, this.context);

    }

    @Override
    public void onDestroy(){}

    @Override
    public int getCount()
    {
        if (notes == null)
            return -1;

        return notes.size();
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        // A new row is inflated from list_row for every position, so nothing from an earlier row
        // carries over, and any view not set below keeps its layout default.
        rowView = new RemoteViews(context.getPackageName(), R.layout.list_row);

		try
		{
			// Everything from here runs inside one try: an out-of-range position or a null part of
			// the item is printed, and the row is returned as filled up to that point.
			TaskItem item = notes.get(position);

            Intent listIntent = new Intent(context, ListActivity.class);

            listIntent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent.getActivity(context, 0, listIntent, PendingIntent.FLAG_IMMUTABLE);

            // check the reminder status and set the reminder image accordingly
            if(item.getRecord().getReminderFlag() == 1)
                rowView.setViewVisibility(R.id.uReminderIcon, View.VISIBLE);
            else
                rowView.setViewVisibility(R.id.uReminderIcon, View.GONE);

			// Type strings are compared ignoring case; a type that matches none of the five
			// branches yields a row in which only the reminder icon is set.
			if (item.getType().equalsIgnoreCase("QuickNote"))
			{
				// Quick notes read from the record rather than a note object: they show the title,
				// an empty description, and each icon according to hasNote, hasList and hasImage.
				rowView.setViewVisibility(R.id.uListItemLayout, View.GONE);
				rowView.setViewVisibility(R.id.uNoteDesc, View.VISIBLE);

                rowView.setTextViewText(R.id.uNoteTitle, item.getRecord().getTitle());
                rowView.setTextViewText(R.id.uNoteDesc, "");
                rowView.setViewVisibility(R.id.uNoteTitle, View.VISIBLE);
                rowView.setViewVisibility(R.id.uImageShowImgV, View.GONE);

                // set the color
                applyColor (rowView, item.getRecord().getColor());

                // set the edited date ..
                applyEditedDate (rowView, item.getRecord().getLastUpdatedUTCDate());

                if(!item.hasNote())
                    rowView.setViewVisibility(R.id.uNoteIcon, View.GONE);
                else
                    rowView.setViewVisibility(R.id.uNoteIcon, View.VISIBLE);

                if(!item.hasList())
                    rowView.setViewVisibility(R.id.uListIcon, View.GONE);
                else
                    rowView.setViewVisibility(R.id.uListIcon, View.VISIBLE);

                if(!item.hasImage())
                    rowView.setViewVisibility(R.id.uCameraIcon, View.GONE);
                else
                    rowView.setViewVisibility(R.id.uCameraIcon, View.VISIBLE);

                // Set a part of the remote view clickable according to the list:
                setClickIntent (rowView, R.id.uParentLayoutMain, item);
			}

            else if (item.getType().equalsIgnoreCase("Note"))
            {
                // hide the all the icons
                hideIcons ();

                // Hide the check-list container
                rowView.setViewVisibility(R.id.uListItemLayout, View.GONE);

                // only show the note description if the note has a title
                if (item.getNote().getTitle().equalsIgnoreCase(""))
                {
                    // hide the note description view
                    rowView.setViewVisibility(R.id.uNoteDesc, View.GONE);

                    // With an empty title, the description goes into the title view and the
                    // separate description view stays hidden.
                    rowView.setTextViewText(R.id.uNoteTitle, item.getNote().getDescription());
                }

                else
                {
                    rowView.setViewVisibility(R.id.uNoteDesc, View.VISIBLE);

                    rowView.setTextViewText(R.id.uNoteTitle, item.getNote().getTitle());
                    rowView.setTextViewText(R.id.uNoteDesc, item.getNote().getDescription());
                }

                // set the color
                applyColor (rowView, item.getNote().getColor());

                // set the edited date ..
                applyEditedDate (rowView, item.getNote().getLastModified());

                rowView.setViewVisibility(R.id.uNoteTitle, View.VISIBLE);
                rowView.setViewVisibility(R.id.uImageShowImgV, View.GONE);

                // Set a part of the remote view clickable according to the list:
                setClickIntent (rowView, R.id.uParentLayoutMain, item);
			}
			
			else if (item.getType().equalsIgnoreCase("List"))
			{
                hideIcons ();

                rowView.setViewVisibility(R.id.uListItemLayout, View.VISIBLE);
                rowView.setViewVisibility(R.id.uNoteDesc,View.GONE);

                // Load title only if title is exists - or gone the line
                if (item.getList().getTitle().equalsIgnoreCase(""))
                    rowView.setViewVisibility(R.id.uNoteTitle, View.GONE);

                else
                {
                    rowView.setTextViewText(R.id.uNoteTitle, item.getList().getTitle());
                    rowView.setViewVisibility(R.id.uNoteTitle, View.VISIBLE);
                }

                // set the color of the list title
                applyColor (rowView, item.getList().getColor());

                // set the edited date ..
                applyEditedDate (rowView, item.getList().getLastModified());

                checklistItems = item.getList().getEntries();

				// unchecked entries first, then the checked ones
                sortedItems = new ArrayList<ListEntry>();

				// Entries with status "1" are taken in the first pass and those with "0" in the
				// second, so statuses 0,1,0,1 become 1,1,0,0; an entry with any other status is in
				// neither pass and is not shown.
				int size = checklistItems.size();

				for (int i = 0; i < size; i++)
				{
					if (checklistItems.get(i).getStatus().equalsIgnoreCase("1"))
				        sortedItems.add(checklistItems.get(i));
				}
				
				for (int i = 0; i < size; i++)
				{
					if (checklistItems.get(i).getStatus().equalsIgnoreCase("0"))
						sortedItems.add(checklistItems.get(i));
				}
				
				try
				{
					// Clears the container so that only the entries added below remain; an
					// exception here is printed and the loop still runs.
					rowView.removeAllViews(R.id.uListItemLayout);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// With eight entries, indexes 0 to 4 become rows, index 5 adds a single "    ..."
				// row with its check image hidden, and the loop stops, so entries 6 and 7 are
				// never added; exactly five entries add no ellipsis.
				for (int i = 0; i < sortedItems.size(); i++)
				{
					itemViews = new RemoteViews(context.getPackageName(), R.layout.dynamic_textview);

					// show at most five entries, then an ellipsis
					if (i >= 5)
					{
						itemViews.setViewVisibility(R.id.uImageViewCheck, View.GONE);

						itemViews.setTextViewText(R.id.uDynamicTextView, "    ...");
						
						rowView.addView(R.id.uListItemLayout, itemViews);

						break;
					}
					
					// Status "0" is drawn as checked, with strikethrough and anti-aliased text;
					// every other status gets the empty check box.
					if (sortedItems.get(i).getStatus().equalsIgnoreCase("0"))
					{
						// strike through checked items
						itemViews.setImageViewResource(R.id.uImageViewCheck, R.drawable.checked_checkbox32);
						itemViews.setInt(R.id.uDynamicTextView, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					}
					
					else
						itemViews.setImageViewResource(R.id.uImageViewCheck, R.drawable.check_box_icon32);

					// The leading space separates the text from the check image.
					itemViews.setTextViewText(R.id.uDynamicTextView, " " + sortedItems.get(i).getText());
					rowView.addView(R.id.uListItemLayout, itemViews);
				}
				
				// Set a part of the remote view clickable according to the list:
                setClickIntent(rowView, R.id.uParentLayoutMain, item);

                rowView.setViewVisibility(R.id.uImageShowImgV, View.GONE);
			}
			
			else if (item.getType().equalsIgnoreCase("Image"))
			{
                hideIcons ();
                // Hide the check-list container
                rowView.setViewVisibility(R.id.uListItemLayout, View.GONE);
                rowView.setViewVisibility(R.id.uNoteDesc,View.GONE);
                // Image rows show the bitmap view and hide the checklist and the description.
                rowView.setViewVisibility(R.id.uImageShowImgV, View.VISIBLE);

                if (item.getImage().getTitle().equalsIgnoreCase(""))
                    rowView.setViewVisibility(R.id.uNoteTitle, View.GONE);
                else {
                    rowView.setTextViewText(R.id.uNoteTitle, item.getImage().getTitle());
                    rowView.setViewVisibility(R.id.uNoteTitle, View.VISIBLE);
                }

                // Set the color of the image title
                applyColor (rowView, item.getImage().getColor());

                // set the edited date ..
                applyEditedDate (rowView, item.getImage().getLastModified());

                // Fallback size, used when the stored width or height does not parse as a number,
                // or when the height is zero.
                int photoWidth = 150;
                int photoHeight = 150;

                try
                {
                    // E.g. a 400 x 300 image with cellHeight 780 becomes 1040 x 780. A height of
                    // "0" parses and gives an infinite ratio, which keeps the fallback size.
                    double aspectRatio = Double.parseDouble (item.getImage().getWidth()) / Double.parseDouble(item.getImage().getHeight());
                    if (!Double.isInfinite(aspectRatio))
                    {
                        // The height is fixed to cellHeight and the width scales with the ratio;
                        // the int cast drops the fraction.
                        photoWidth = (int)(aspectRatio * cellHeight);
                        photoHeight = cellHeight;
                    }
                }

                catch(NumberFormatException e){}

                // The stored path is used as a file path; if the file is missing, the
                // no_image_found drawable is loaded at the same size.
                String imgURI =  item.getImage().getImagePath();

                // Load the image
                File file = new File(imgURI);

                try
                {
                    Bitmap bmp;
                    // get() loads the bitmap synchronously on the calling thread; an IOException
                    // is printed and leaves the image view without a bitmap.
                    if(file.exists())
                        bmp = Picasso.with (this.context).load(file).resize(photoWidth, photoHeight).get();
                    else
                        bmp = Picasso.with (this.context).load(R.drawable.no_image_found).resize(photoWidth, photoHeight).get();

                    rowView.setImageViewBitmap(R.id.uImageShowImgV, bmp);
                }
                catch (IOException e) {e.printStackTrace();}

                // Set a part of the remote view clickable according to the list:
                setClickIntent (rowView, R.id.uParentLayoutMain, item);

                // set the note description text view to invisible
                rowView.setViewVisibility(R.id.uNoteDesc,View.GONE);
			}
			
			else if (item.getType().equalsIgnoreCase("Map"))
			{
                hideIcons();

                rowView.setViewVisibility(R.id.uListItemLayout, View.GONE);

                // Map rows follow the Note layout: an empty title moves the description into the
                // title view.
                if (item.getMap().getTitle().equalsIgnoreCase(""))
                {
                    rowView.setViewVisibility(R.id.uNoteDesc, View.GONE);
                    rowView.setTextViewText(R.id.uNoteTitle, item.getMap().getDescription());
                }

                else
                {
                    rowView.setViewVisibility(R.id.uNoteDesc, View.VISIBLE);

                    rowView.setTextViewText(R.id.uNoteTitle, item.getMap().getTitle());
                    rowView.setTextViewText(R.id.uNoteDesc, item.getMap().getDescription());
                }

                // set the color
                applyColor (rowView, item.getMap().getColor());

                // set the edited date ..
                applyEditedDate (rowView, item.getMap().getLastModified());

                rowView.setViewVisibility(R.id.uNoteTitle, View.VISIBLE);
                rowView.setViewVisibility(R.id.uImageShowImgV, View.GONE);

                // Set a part of the remote view clickable according to the list:
                setClickIntent (rowView, R.id.uParentLayoutMain, item);
			}
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}

        return this.rowView;
    }

    /**
     * Applies one color to both the background of uColorView and the title text; a failure is
     * printed and not passed on.
     */
    public void applyColor (RemoteViews view, int color)
    {
        try
        {
            // Set the color of the item
            view.setInt(R.id.uColorView, "setBackgroundColor", color);

            view.setTextColor(R.id.uNoteTitle,  color);
        }

        catch (Exception e){e.printStackTrace();}
    }

    public void applyEditedDate (RemoteViews view, String date)
    {
        // A null or empty date leaves uShowDateTexts with its layout text.
        if (date == null || date.equalsIgnoreCase(""))
            return;

        // The pattern gives an abbreviated month, a two-digit day and a four-digit year; the shown
        // text is the Edited string, a space, then this value.
        String value = NoteUtils.parseAndFormatTime(date, "MMM dd, yyyy");

        view.setTextViewText(R.id.uShowDateTexts, context.getResources().getString(R.string.Edited) + " " + value);
    }

    /**
     * Each of the five known types gets the same extras: the type under TaskType, the action
     * EDIT_MAIN_LIST_TASK and the item itself. A fill-in intent only takes effect together with a
     * PendingIntent template set on the collection view. Any other type leaves the row without a
     * click intent.
     */
    public void setClickIntent (RemoteViews rowView, int viewToClick, TaskItem item)
    {
        Intent noteIntent;
        Bundle bundle;

        if (item.getType().equalsIgnoreCase("Note"))
        {
            noteIntent = new Intent ();

            bundle = new Bundle();
        }
        else if (item.getType().equalsIgnoreCase("Map"))
        {
            noteIntent = new Intent ();
            bundle = new Bundle();
        }

        else if (item.getType().equalsIgnoreCase("Image"))
        {
            noteIntent = new Intent ();
            bundle = new Bundle();
        }
        else if (item.getType().equalsIgnoreCase("List"))
        {
            noteIntent = new Intent ();
            bundle = new Bundle();
        }

        else if (item.getType().equalsIgnoreCase("QuickNote"))
        {
            noteIntent = new Intent ();
            bundle = new Bundle();

            // make a Bundle with task items for the new Intent
            bundle.putString("TaskType", item.getType());

            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
            // putSerializable stores the whole TaskItem, so its fields travel with the intent.
            bundle.putSerializable(PrefKeys.beanObjKey, item);
            noteIntent.putExtras(bundle);

            rowView.setOnClickFillInIntent(viewToClick, noteIntent);
            return;
        }

        else
            return;

        bundle.putString("TaskType", item.getType());

        bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
        bundle.putSerializable(PrefKeys.beanObjKey, item);
        noteIntent.putExtras(bundle);

        rowView.setOnClickFillInIntent(viewToClick, noteIntent);
    }

    public void hideIcons ()
    {
        rowView.setViewVisibility(R.id.uListIcon, View.GONE);
        rowView.setViewVisibility(R.id.uNoteIcon, View.GONE);
        rowView.setViewVisibility(R.id.uCameraIcon, View.GONE);
    }

    /**
     * Returning null makes the host use its default loading view.
     */
    @Override
    public RemoteViews getLoadingView(){ return null;}

    @Override
    public int getViewTypeCount() { return 1; }

    /**
     * Ids are the row positions and are declared stable; the single view type matches the one
     * list_row layout.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public boolean hasStableIds() { return true; }
}
