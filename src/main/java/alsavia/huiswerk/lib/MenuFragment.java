/*
 * Builds a menu screen of twelve slots that can be tapped and dragged. onCreateView creates a
 * DragController and links it both ways with the DragLayer from the layout. It then binds each
 * slot through bindMenuOption, which reads the slot's function number from default shared
 * preferences, sets its icon and label, and registers it for input and as a drop target. A click
 * launches the screen for that function number, and a long click in touch mode hands the slot to
 * the DragController. onResume applies the optional background color from preferences.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MenuFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Set from getActivity() in onCreateView. bindMenuOption, onClick and onResume use it as the
	 * Context for preferences and intents, so it is null until the view has been created.
	 */
	public Context activity;

  // *DragDrop* =========================================
	private LinearLayout backgroundLayout;
	private DragLayer dragLayer;
	private DragController dragController;

	private DragDropMenuOption menuOption1;
	private DragDropMenuOption menuOption2;
	private DragDropMenuOption menuOption3;
	private DragDropMenuOption menuOption4;
	private DragDropMenuOption menuOption5;
	private DragDropMenuOption menuOption6;
	private DragDropMenuOption menuOption7;
	private DragDropMenuOption menuOption8;
	private DragDropMenuOption menuOption9;
	private DragDropMenuOption menuOption10;
	private DragDropMenuOption menuOption11;
	private DragDropMenuOption menuOption12;

	/**
	 * Finds the slot's container, icon and text views in rootView and tags the slot with its index
	 * iTag. Its function number is read from preferences under sPrefId, falling back to iDefault.
	 * activity and dragController must already be set. For example, if HW_PREF_MENU_BTN3 holds 5,
	 * slot 3 shows the menuRoosters icon with stringJ1, and a click opens Roosters.
	 */
	private DragDropMenuOption bindMenuOption(View rootView, int menuOptionId, int iconId, int textId, int iTag, String sPrefId, int iDefault) {

		DragDropMenuOption menuOption = (DragDropMenuOption) rootView.findViewById(menuOptionId);
		ImageView iv = (ImageView) rootView.findViewById(iconId);
		TextView tv = (TextView) rootView.findViewById(textId);
		menuOption.setViews(iv, tv);
		menuOption.setTag(iTag);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int iFunc = prefs.getInt(sPrefId, iDefault);
		menuOption.setFunc(iFunc);
		menuOption.setPrefString(sPrefId);
		
		// Function numbers 1 to 12 each pick an icon and a label. Any other value leaves the views
		// as the layout defines them, and onClick also does nothing for such a slot.
		switch(iFunc) {
			case 1: {
				iv.setImageResource(DrawableIds.menuHuiswerk);
				tv.setText(getString(StringResourceIds.stringLowerA0));
				break;
			}
			case 2: {
				iv.setImageResource(DrawableIds.menuRoosterWijzigingen);
				tv.setText(getString(StringResourceIds.stringG1));
				break;
			}
			case 3: {
				iv.setImageResource(DrawableIds.menuCijfers);
				tv.setText(getString(StringResourceIds.stringLowerZ));
				break;
			}
			case 4: {
				iv.setImageResource(DrawableIds.menuSchool);
				tv.setText(getString(StringResourceIds.stringT1));
				break;
			}
			case 5: {
				iv.setImageResource(DrawableIds.menuRoosters);
				tv.setText(getString(StringResourceIds.stringJ1));
				break;
			}
			case 6: {
				// Function 6 shows a different icon and label when the app runs in mode two, but
				// onClick opens Vakken either way.
				if (HuisWerkMain.isAppModeTwo()) {
					iv.setImageResource(DrawableIds.menuVakkenModeTwo);
					tv.setText(getString(StringResourceIds.stringF1));
				} else {
					iv.setImageResource(DrawableIds.menuVakken);
					tv.setText(getString(StringResourceIds.stringI1));
				}	
				break;
			}
			case 7: {
				iv.setImageResource(DrawableIds.menuUren);
				tv.setText(getString(StringResourceIds.stringH1));
				break;
			}
			case 8: {
				iv.setImageResource(DrawableIds.menuVakantie);
				tv.setText(getString(StringResourceIds.stringLowerP2));
				break;
			}
			case 9: {
				iv.setImageResource(DrawableIds.menuBackupRestore);
				tv.setText(getString(StringResourceIds.stringX0));
				break;
			}
			case 10: {
				iv.setImageResource(DrawableIds.menuInstellingen);
				tv.setText(getString(StringResourceIds.stringLowerE0));
				break;
			}
			case 11: {
				iv.setImageResource(DrawableIds.menuWhatsNew);
				tv.setText(getString(StringResourceIds.stringA1));
				break;
			}
			case 12: {
				iv.setImageResource(DrawableIds.menuHandleiding);
				tv.setText(getString(StringResourceIds.stringX));
				break;
			}
			default: { 
				break;
			}
		}

		// All three listeners are this fragment, so one handler serves every slot and tells the
		// slots apart by the function number stored on each view.
		menuOption.setOnTouchListener(this); 
		menuOption.setOnClickListener(this); 
		menuOption.setOnLongClickListener(this); 
		
		// Every bound slot is registered as a drop target, so a dragged slot can land on any of
		// the twelve.
		dragController.addDropTarget(menuOption);
		
		return menuOption;
	}
	
	public static MenuFragment newInstance() {
		return new MenuFragment();
	}
	
	/**
	 * Casts v to DragSource and passes it as both the source and the drag info, with DRAG_ACTION.
	 * Returning true lets onLongClick report the long click as consumed.
	 */
	public boolean startDrag(View v) {
		DragSource dragSource = (DragSource)v;
		
		// We are starting a drag. Let the DragController handle it.
		dragController.startDrag(v, dragSource, dragSource, DragController.DRAG_ACTION);
		
		return true;
	}
	
	@Override
	public void onClick(View v) { 		
		DragDropMenuOption menuOption = (DragDropMenuOption)v;
		
		Intent intent; 
		// The cases use the same numbering as the switch in bindMenuOption; only their order
		// differs. An unknown number starts no activity.
		switch (menuOption.getFunc()) {
			case 1: {
				intent = new Intent(activity, EditHuiswerk.class);
				startActivity(intent);
				break; 
			}
			case 2: {
				intent = new Intent(activity, RoosterWijzigingen.class);
				startActivity(intent);
				break; 
			}
			case 3: {
				intent = new Intent(activity, CijferSets.class);
				startActivity(intent);
				break; 
			}
			case 4: {
				intent = new Intent(activity, SchoolUrl.class);
				startActivity(intent);
				break; 
			}
			case 6: {
				intent = new Intent(activity, Vakken.class);
				startActivity(intent);
				break; 
			}
			case 7: { 
				intent = new Intent(activity, EditUren.class);
				startActivity(intent);
				break; 
			}
			case 8: {
				intent = new Intent(activity, VakantieList.class);
				startActivity(intent);
				break; 
			}
			case 10: {
				intent = new Intent(activity, Instellingen.class);
				startActivity(intent);
				break; 
			}
			case 9: {
				intent = new Intent(activity, BackupRestore.class);
				startActivity(intent);
				break; 
			}
			case 11: {
				intent = new Intent(activity, WhatsNew.class);
				startActivity(intent);
				break; 
			}
			case 5: {
				intent = new Intent(activity, Roosters.class);
				startActivity(intent);
				break; 
			}
			case 12: {
				intent = new Intent(activity, Handleiding.class);
				startActivity(intent);
				break; 
			}
			default: { 
				break; 
			} 
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Captured first because every bindMenuOption call below reads preferences through it.
		activity = getActivity();
		View rootView = inflater.inflate(LayoutIds.menuFragment, container, false);

		backgroundLayout = (LinearLayout)rootView.findViewById(ViewIds.menuBackground);
		
		// *DragDrop* ============================================================
		// Initialize the drag controller.
		dragController = new DragController(activity);
		
		// Get the drag layer
		dragLayer = (DragLayer)rootView.findViewById(ViewIds.dragLayer);
		// The layer and the controller reference each other, and both links are in place before
		// any slot is added as a drop target.
		dragLayer.setDragController(dragController);
		dragController.setDragLayer(dragLayer);

		// Slot n reads key HW_PREF_MENU_BTNn and defaults to function n, so with nothing stored
		// the slots show functions 1 to 12 in order.
		menuOption1 = bindMenuOption(rootView, ViewIds.menuOption1, ViewIds.menuIcon1, ViewIds.menuText1, 1, "HW_PREF_MENU_BTN1", 1);
		menuOption2 = bindMenuOption(rootView, ViewIds.menuOption2, ViewIds.menuIcon2, ViewIds.menuText2, 2, "HW_PREF_MENU_BTN2", 2);
		menuOption3 = bindMenuOption(rootView, ViewIds.menuOption3, ViewIds.menuIcon3, ViewIds.menuText3, 3, "HW_PREF_MENU_BTN3", 3);
		menuOption4 = bindMenuOption(rootView, ViewIds.menuOption4, ViewIds.menuIcon4, ViewIds.menuText4, 4, "HW_PREF_MENU_BTN4", 4);
		menuOption5 = bindMenuOption(rootView, ViewIds.menuOption5, ViewIds.menuIcon5, ViewIds.menuText5, 5, "HW_PREF_MENU_BTN5", 5);
		menuOption6 = bindMenuOption(rootView, ViewIds.menuOption6, ViewIds.menuIcon6, ViewIds.menuText6, 6, "HW_PREF_MENU_BTN6", 6);
		menuOption7 = bindMenuOption(rootView, ViewIds.menuOption7, ViewIds.menuIcon7, ViewIds.menuText7, 7, "HW_PREF_MENU_BTN7", 7);
		menuOption8 = bindMenuOption(rootView, ViewIds.menuOption8, ViewIds.menuIcon8, ViewIds.menuText8, 8, "HW_PREF_MENU_BTN8", 8);
		menuOption9 = bindMenuOption(rootView, ViewIds.menuOption9, ViewIds.menuIcon9, ViewIds.menuText9, 9, "HW_PREF_MENU_BTN9", 9);
		menuOption10 = bindMenuOption(rootView, ViewIds.menuOption10, ViewIds.menuIcon10, ViewIds.menuText10, 10, "HW_PREF_MENU_BTN10", 10);
		menuOption11 = bindMenuOption(rootView, ViewIds.menuOption11, ViewIds.menuIcon11, ViewIds.menuText11, 11, "HW_PREF_MENU_BTN11", 11);
		menuOption12 = bindMenuOption(rootView, ViewIds.menuOption12, ViewIds.menuIcon12, ViewIds.menuText12, 12, "HW_PREF_MENU_BTN12", 12);

		return rootView;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Outside touch mode no drag starts, and false leaves the long click unconsumed.
		if (v.isInTouchMode()) {
			return startDrag(v);
		}

		return false;
	}
	
	@Override
	public void onResume() {
		// Preferences are re-read on every resume, so a background change made elsewhere appears
		// on return. backgroundLayout was assigned in onCreateView, which runs before onResume.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean bUseBackground = sharedPreferences.getBoolean("HW_PREF_USE_BACKGROUND", false);
		// The default color applies only when HW_PREF_BACKGROUND has never been stored.
		int bacgroundColor = sharedPreferences.getInt("HW_PREF_BACKGROUND", -3355529);
		if (bUseBackground) {
			backgroundLayout.setBackgroundColor(bacgroundColor);
		} else {
			backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		super.onResume();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		DragDropMenuOption myView = (DragDropMenuOption) view;
		
	    switch (event.getAction()) { 
	        case MotionEvent.ACTION_DOWN: { 
	            break; 
	        } 

	        case MotionEvent.ACTION_MOVE: { 

	        	break; 
	        } 
	        case MotionEvent.ACTION_UP: {
	 
	        	break; 
	        } 
	    } 
	    // Returning false for every action leaves the event unconsumed, so the click and
	    // long-click listeners still fire.
	    return false; 
	}
}
