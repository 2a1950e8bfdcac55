/*
 * A Swing action, bound to Ctrl+Z, that undoes the last edit in one of the project's TextField or
 * TextArea components. A listener on the current KeyboardFocusManager keeps previousComponent set
 * to the last text component that lost permanent focus, since a click on the button registered
 * through setActionButton takes focus away from the text. actionPerformed undoes previousComponent
 * when that button fired and the focused component for any other source, such as the accelerator.
 * update sets the enabled state and displayed name from the caller's undo status.
 */
package com.welrira.utils;

import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

// Action used to undo changes made to text in a text component.

public class UndoAction extends AbstractAction{

	/**
	 * Last JTextComponent that lost permanent focus; it stays set through later non-text focus
	 * changes.
	 */
	private JTextComponent previousComponent;

	private JButton actionButton;
	public UndoAction(){

		super("Undo");
		putValue(ACCELERATOR_KEY,
				   KeyStroke.getKeyStroke(KeyEvent.VK_Z,
											InputEvent.CTRL_DOWN_MASK));
		setEnabled(false);
		
		//track focus events from the AWT
		KeyboardFocusManager man = 
			KeyboardFocusManager.getCurrentKeyboardFocusManager();
		
		// Records only the component losing focus, so the enabled state stays as set by update.
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt){
							
					Object oldComp = evt.getOldValue();
					if(oldComp instanceof JTextComponent)
						previousComponent = (JTextComponent)oldComp;
					
				}
		});

	}

	public UndoAction(ImageIcon icon){
		
		super("Undo");
		putValue(ACCELERATOR_KEY,
				   KeyStroke.getKeyStroke(KeyEvent.VK_Z,
											InputEvent.CTRL_DOWN_MASK));
		putValue(SMALL_ICON, icon);
		
		setEnabled(false);

		//track focus events from the AWT
		KeyboardFocusManager man = 
			KeyboardFocusManager.getCurrentKeyboardFocusManager();
		
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt){
																												
					// Focus moving to the action's own button leaves the enabled state alone, so
					// the button stays clickable to undo the field it just took focus from; a null
					// focus owner is also ignored.
					if(UndoAction.getFocusedComponent() != null &&
						UndoAction.getFocusedComponent() != actionButton)

						setEnabled(UndoAction.getFocusedComponent() 
									  instanceof JTextComponent);

					Object oldComp = evt.getOldValue();
					if(oldComp instanceof JTextComponent)
						previousComponent = (JTextComponent)oldComp;
					
				}
		});
	}
	
	// set the button associated with this action
	public void setActionButton(JButton button){
			
		actionButton = button;
		
	}
	public void actionPerformed(ActionEvent e){
		
		if(e.getSource() == actionButton){
			if(previousComponent != null){
				if(previousComponent instanceof TextField){
					((TextField)(Object)previousComponent).undo();
					((TextField)(Object)previousComponent).requestFocus();
				}
				else if(previousComponent instanceof TextArea){
					((TextArea)previousComponent).undo();
					((TextArea)previousComponent).requestFocus();
				}		
			}
		}
		else{	
			Component comp = UndoAction.getFocusedComponent();
			
			if(comp instanceof TextField){
				((TextField)comp).undo();
				((TextField)comp).requestFocus();
			}
			else if(comp instanceof TextArea){
				((TextArea)comp).undo();
				((TextArea)comp).requestFocus();
			}
				
		}
	}
	
	public static Component getFocusedComponent(){
	
		KeyboardFocusManager man = 
			KeyboardFocusManager.getCurrentKeyboardFocusManager();
	  
		return man.getPermanentFocusOwner();
	  
	}
			
	/**
	 * With canUndo true the action is enabled and renamed, e.g. update(true, "Undo Typing"); false
	 * disables it and restores "Undo".
	 */
	public void update(boolean canUndo, String undoPresentationName){

		if(canUndo){
			setEnabled(true);
			putValue(Action.NAME, undoPresentationName);
		}
		else{
			setEnabled(false);
			putValue(Action.NAME, "Undo");
		}
	}
}
