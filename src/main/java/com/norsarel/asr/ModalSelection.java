/*
 * Base for keyboard-driven selection dialogs. Subclasses supply the list widget through the
 * abstract item and selection methods, and this class turns keys into selection moves and echoes
 * the chosen line. Keys arrive in processLocalKeyEvent, which scrolls on keys the parent leaves
 * unhandled and can run the prefix search. modalMain then acts on the console key, either moving
 * the selection or passing on to close the dialog. itemEcho is the shared path for selection
 * changes, and show applies the first-option and default-value selections only when items are
 * already loaded.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;

public abstract class ModalSelection extends Modal {

    /**
     * Input length seen by the last prefix search; autoSearchList reruns only when the length
     * differs from it.
     */
    private int posInput;

    /** Flag to autosearch  */
    public boolean autoSearch=false;
    public boolean selectFirstOption;
    /** Flag to admit any key press to select the line  */
    public boolean admitAnyKey;

    /** Sorts the options */
    public boolean sorted=false;

    /**
     * Parsed key/text pairs collected by add, kept apart from the rows the subclass displays.
     */
    private List<DataEntryMenuInput.MenuElement> options = new ArrayList<DataEntryMenuInput.MenuElement>();

    private List<IEventListener> eventListeners;
    
    /**
     * Cleared by autoSearchList while it selects a row, so that a search match does not overwrite
     * the typed input.
     */
    private boolean allowCopyInItemEcho = true;

    /** Constructor.
     *
     * @param name
     */
    public ModalSelection( String name )
    { super( name );
      posInput = 0;
      this.eventListeners = new ArrayList<IEventListener>();
      this.selectFirstOption = false;
      this.admitAnyKey = true;
    }

    /** Set an attribute.
     *
     * @param key
     * @param val
     */
    public void setAttribute( String key, Object val )
    { super.setAttribute( key, val );
    }

    public void setSelectFirstOption(final boolean flag){
        this.selectFirstOption = flag;
    }
    
    public void addEventListener(final IEventListener listener){
    	this.eventListeners.add(listener);
    }
    
    /** Notifies all registered listeners.
     * 
     * @param name
     * @param value
     */
    private void publishEvent(final ActionEvent name, final String value){
    	// Each listener receives the runtime, this dialog, the event kind and the value, in
    	// registration order.
    	for (int i=0;i<this.eventListeners.size();i++){
    		this.eventListeners.get(i).onEvent(RunTime.get(),this, name, value);
    	}
    }

    /** Handles the local keyboard.
     *
     * @param KeyEvent e
     */
    public int processLocalKeyEvent( KeyEvent e )
    { int code = super.processLocalKeyEvent( e );
      // A negative code means the parent did not consume the key, so the virtual key code is
      // offered to scroll.
      if ( code < 0 )
        scroll( e.getKeyCode() );
      // The search runs after every key, including keys that scrolled.
      if ( autoSearch )
        autoSearchList();
      return code;
    }

    /** Scroll
     *
     */
    void scroll( int vkey )
    {
    int ind = getSelectedIndex();
    int max = getItemCount() - 1;
      switch ( vkey )
      { case KeyEvent.VK_UP:
          ind = (ind < 0) ? max : ind - 2;
        case KeyEvent.VK_DOWN:
          ind++;
          break;
        
        case KeyEvent.VK_PAGE_UP:
          ind -= getRows();
          break;
      
        case KeyEvent.VK_PAGE_DOWN:
          ind += getRows();
          break;
      
        case KeyEvent.VK_HOME:
          ind  = 0;
          break;
      
        case KeyEvent.VK_END:
          ind  = max;
          break;
      
        default:
          return;
      }
      // Clamping means PAGE_UP and PAGE_DOWN stop at the first or last row instead of wrapping.
      if ( ind < 0 )
        ind = 0;
      if ( ind > max )
        ind = max;
      // itemEcho runs only on an actual change, so the input is not rewritten at the list ends.
      if ( ind != getSelectedIndex() )
        itemEcho( ind );
    }

    /**
     * 
     * @param ind
     */
    public void itemEcho( int ind ){
    	itemEcho(ind, true);
    }
    
    /** Places item on input & display */
    private void itemEcho( int ind, final boolean copyIndex )
    { if(ind>=0 && ind < getItemCount()) {
    	  select( ind );
          makeVisible( ind );
      }
      if ( allowCopyInItemEcho && copyIndex && getSelectedItem() != null) {
        String s = getSelectedItem().trim();
        ind = s.indexOf('.');
        input.reset( s.substring( 0, ind ) );
        DevIo.oplDisplay( 0, s.substring( ind + 1 ).trim() );
      }
    }
    
    /** Clears Item Echo
     */
    protected void clearEcho()
    {
    	this.input.reset( "" );
    	DevIo.oplDisplay( 0, "" );
    }

    /** Finds item closest to val.
     *
     * @param pos
     * @param txt
     */
    public int getIndex( int pos, String txt )
    {
      int rec;
      int top = 0;
      int end = getItemCount();
      // Binary search for the first row whose text from column pos compares greater than txt under
      // FmtIo.loc. Because + binds tighter than >>, rec is the midpoint of top and end. It assumes
      // the rows are sorted on that column. It returns the count when no row is greater, and 0 for
      // an empty list.
      for ( ;(rec = top + end >> 1) < end; )
        if ( FmtIo.loc.compare( getItem( rec ).substring( pos ), txt ) > 0 )
          end = rec;
        else
          top = rec + 1;
      return rec;
    }

    /** Find the index of the best item.
     */
    public abstract int getSelectedIndex();

    public abstract void makeVisible( int i );

    /**
     *
     * @param newSize
     */
    public abstract void setSize( int newSize );

    public abstract int getRows();

    public abstract java.awt.Component getList();

    public abstract void deselect( int index );

    public abstract void select( int index );

    /**
     *
     * @param index
     */
    public abstract void delete( int index );

    /**
     *
     * @return item count
     */
    public abstract int getItemCount();

    /**
     *
     * @param index
     * @return item
     */
    public abstract String getItem( int i );

    /** update the List in specified index.
     *
     * @param index
     * @param row
     * @param col
     * @param val
     */
    public abstract void update( int ind, int row, String col, String val );

    public void add( int rows, String key, String val )
    {
      try
      { options.add( new DataEntryMenuInput.MenuElement(Integer.parseInt( key.replaceAll( "\\*", "" ).trim() ), val, null, null) );
      }
      catch ( RuntimeException ex )
      { Log.stackTrace( Level.ERROR, getClass(), ex );
      }
    }

    /**
     * 
     * @return option list
     */
    public List<DataEntryMenuInput.MenuElement> getOptions()
    {
      return Collections.unmodifiableList( options );
    }

    public void add( int rows, int key, String val )
    { add( rows, Util.padLeft( Integer.toString(key), rows, '0' ), val );
    }
    
    /**
     * 
     * @param sin
     */
    public void show(final String sin) {
        if (getItemCount() > 0 && this.selectFirstOption) {
            itemEcho(0);
        }
        if (getItemCount() > 0 && (input.getDefaultValue() != null)) {
            // The length of the default value differs from the reset posInput of 0 unless the
            // default is empty, so the search normally runs. posInput is then reset so the first
            // typed key also triggers a search.
            this.autoSearchList(this.input.getDefaultValue().length(), input.getDefaultValue());
            this.posInput = 0;
        }
        if (this.guiModalId != GuiModalId.NO_EVENT) {
            this.guiEvent = new GuiModalSelection(this.guiModalId, this);
        }
        super.show(sin);
    }    

    /** Moves the selection or closes the dialog depending on the key.
     * 
     * @param code
     */
    public void modalMain(final int code) {
        int ind = getSelectedIndex();
        // Listeners are told of every key, including the ones that return early below.
        publishEvent(ActionEvent.SEL_DLG_KEY_PRESSED_EVENT, Integer.toString(this.input.getKey()));
        // Key 9999 is swallowed: the dialog stays open.
        if (this.input.getKey() == 9999) {
            return;
        }
        if (this.input.getKey() == 30) {
        	// Key 30 moves back one row. With no selection it starts from the count, so it lands
        	// on the last row.
        	if (ind < 0){
        		ind = this.getItemCount();
        	}
        	ind--;
        	itemEcho(ind);
        	return;
        }
        if (this.input.getKey() == 31) {
            itemEcho(++ind);
            return;
        }
        // With autoSearch, Enter re-echoes the searched row, copying its number into the input
        // before the dialog closes.
        if (this.input.getKey() == 13 && this.autoSearch && ind >= 0) {
            itemEcho(ind);
            this.input.setKey(13);
        }
        // When admitAnyKey is false, only keys 13 and 11 may reach the closing logic.
        if ( !this.admitAnyKey && (this.input.getKey() != 13 && this.input.getKey() != 11) ) {
            return;
        }
        super.modalMain(code);
    }

    /** Selects the first item starting with the current input.
     *
     */
    void autoSearchList(){
        this.autoSearchList(input.getNum(), input.pb);
    }    

    void autoSearchList(final int n, final String target){    	
        // Repeat calls with an unchanged input length do nothing.
        if (this.posInput != n) {
        	this.posInput = n;
        int i=0;
        for(;i<getItemCount();i++) {
          // The match is the first row whose trimmed text starts with target. Rows are scanned
          // from the top.
          if (getItem(i).trim().startsWith(target) && getItem(i).trim().length() >= target.length()) {
            allowCopyInItemEcho = false;
            itemEcho(i, false);
            allowCopyInItemEcho = true;
            break;
          }
        }
        // When no row matches, any selection is cleared.
        if (i == getItemCount()) {
          if (getSelectedIndex() >= 0) {
            deselect(getSelectedIndex());
          }
        }
      }
}
    /**
     *
     * @param aFilter
     * @param start
     * @return the position by string searching
     */
    int searchText( String aFilter, int start )
    { for ( int i=0; i<getItemCount(); i++ )
    	if ( getItem( i ).indexOf( aFilter, start ) >= 0 )
            return i;
        // Returns the first row containing aFilter at or after position start, or -1 when none
        // does.
        return -1;
     }

    /** Returns the selected item.
     *
     */
    public String getSelectedItem()
    { return getItem( getSelectedIndex() );
    }
}
