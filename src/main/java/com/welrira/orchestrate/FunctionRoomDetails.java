/*
 * Shows a non-modal dialog around a FunctionRoom panel, either empty for a new room (add) or
 * loaded by ID (find). Ok saves through the panel, rolls back Params.db if saving fails, then
 * reports to the parent object by reflection: functionRoomAdded(Long, String) in add mode or
 * functionRoomSaved(Integer, Long, String) in view mode. Closing the window offers to save unsaved
 * edits and then calls the parent's no-argument dialogClosed(). Each entry point builds the
 * dialog, then runs init, then fills the panel, and only then shows the dialog.
 */
package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class FunctionRoomDetails {
    	
        /**
         * Only okayAction reads the mode, to pick which parent callback it fires after a
         * successful save.
         */
        private static final byte mode_ADD = 0;
        private static final byte mode_VIEW = 1;
        
        /**
         * The parent receives reflective callbacks, and Class.getMethod finds only public methods,
         * so the parent's callback methods must be public.
         */
        private Object parent;
        private JFrame parentFrame;
        
        private EscapeDialog dialog;
      
        private JButton okay = new JButton("Ok");
        private JButton cancel = new JButton("Cancel");
        
      
        
        private FunctionRoom functionRoomDetails;
        
        /**
         * Stays 0 in add mode until save stores the ID returned by FunctionRoom.save, and that ID
         * is then passed to the parent.
         */
        private long functionRoomID = 0;
        /**
         * Sent back only in functionRoomSaved, so the parent can tell which of its rows changed;
         * it stays 0 in add mode.
         */
        private int rowID = 0;
     
        
        private byte mode;
		
             
        /**
         * The shared Params.frame becomes the owner, and the dialog is centred on it and error
         * messages are shown over it.
         */
        public FunctionRoomDetails(Object parent){
            this.parent = parent;
            this.parentFrame = Params.frame;
            
            functionRoomDetails = new FunctionRoom(this);
        }
                
        public FunctionRoomDetails(Object parent, JFrame parentFrame){
            this.parent = parent;
            this.parentFrame = parentFrame;
            
            functionRoomDetails = new FunctionRoom(this);
        }
        
        /**
         * clear runs after init, so the panel starts empty even when init loads defaults into it.
         */
        public void add() {
            rowID = 0;
        	functionRoomID = 0;
        	
        	mode = mode_ADD;
        			        		
    		createDialog();
    		init();
    		functionRoomDetails.clear();
    		
    		dialog.setVisible(true);
        }
		
        /**
         * If FunctionRoom.find throws, the exception propagates and the dialog is never shown.
         */
        public void find(int rowID, long functionRoomID) throws Exception {
            this.rowID = rowID;
        	this.functionRoomID = functionRoomID;
        	
        	mode = mode_VIEW;
        	        	
    		createDialog();
    		init();
    		functionRoomDetails.find(functionRoomID);
    		
    		dialog.setVisible(true);
        }
		
		private void createDialog(){
			// false makes the dialog non-modal, so add and find return as soon as setVisible is
			// called, while the user is still editing.
			dialog = new EscapeDialog(parentFrame, "Function Room Details", false);
                        
			dialog.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e){
					functionRoomDetails.requestFocus();
				}
				
				// Choosing Yes runs okayAction, which disposes the dialog only if the save
				// succeeds.
				public void windowClosing(WindowEvent e){
					if(modified()){
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					
						if(option == JOptionPane.YES_OPTION){
							okayAction();
						}
					}
				}
                                
				// Fires after dispose, so Ok, Cancel and the window close button all end up in
				// dialogClosed and notify the parent.
				public void windowClosed(WindowEvent e){
					if(modified()){
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					
						if(option == JOptionPane.YES_OPTION){
							okayAction();
						}
					}
					
					dialogClosed();
				}
			});
			
			okay.setMnemonic('O');
			okay.setPreferredSize(new Dimension(80, 25));
		 	okay.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent ae){
		 			okayAction();
		 		}
			});
		 	
		 	cancel.setMnemonic('C');
		 	cancel.setPreferredSize(new Dimension(80, 25));
		 	cancel.addActionListener(new ActionListener(){
		 		public void actionPerformed(ActionEvent ae){
		 			dialog.dispose();
		 		}
			});

                        JPanel buttonPanel = new JPanel();
		 	// Two rows and zero columns stack Ok above Cancel, with a 5-pixel vertical gap between
		 	// them.
		 	buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		 	buttonPanel.add(okay);
		 	buttonPanel.add(cancel);
		 	
		 	JPanel controlPanel = new JPanel();
		 	controlPanel.setLayout(new BorderLayout(5, 5));
		 	controlPanel.add(buttonPanel, BorderLayout.NORTH);
                        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				 
		 	dialog.getContentPane().add(functionRoomDetails, BorderLayout.CENTER);
                        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
			dialog.pack();
		 	
		 	// The dialog is centred on the parent frame. For a frame at (100, 50) sized 800x600
		 	// and a dialog sized 400x300, the offset is (200, 150), giving (300, 200). pack must
		 	// run first so the dialog size is known.
		 	Point point = parentFrame.getLocation();
		 	int frameHeight = parentFrame.getHeight();
		 	int frameWidth = parentFrame.getWidth();
		 	int dialogHeight = dialog.getHeight();
		 	int dialogWidth = dialog.getWidth();
		 	int translateX = frameWidth / 2 - dialogWidth / 2;
		 	int translateY = frameHeight / 2 - dialogHeight / 2;
		 			 	
		 	point.translate(translateX, translateY);
		 
		 	dialog.setLocation(point);
		}
		
		private void init() {
            functionRoomDetails.init();
		}
                
        /**
         * Delegates entirely to the panel's own change tracking.
         */
        private boolean modified(){
        	boolean modifiedFlag = false;
        	                
            if(functionRoomDetails.modified()) modifiedFlag = true;
            
        	return modifiedFlag;
        }
		
		/**
		 * On any failure, the error message is shown and the dialog stays open, so the user can
		 * correct the input and press Ok again.
		 */
		private void okayAction() {
                    try{
                        save();
                        
                        if(mode == mode_VIEW) functionRoomSaved();
                        if(mode == mode_ADD)  functionRoomAdded();
                        
			dialog.dispose();
                    } catch(Exception ex){
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
		}
		
		/**
		 * A failure during rollback is ignored so the caller sees the original error. An
		 * SQLException is rewrapped so its text carries the SQL state and vendor code, in the form
		 * "msg [state] Database error code:n".
		 */
		private void save() throws Exception {
			try{
                functionRoomID = functionRoomDetails.save();
            } catch(SQLException ex){
            	try{ Params.db.rollback(); } catch(SQLException re){ }
            	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch(Exception ex){
            	try{ Params.db.rollback(); } catch(SQLException re){ }
            	throw ex;            		            		
            }
		}
        
        public void functionRoomSaved() throws Exception{
        	try{
            	// getMethod matches declared types exactly, so the parent must declare boxed
            	// Integer, Long and String parameters; a method with int or long parameters would
            	// not be found.
            	Class[] parameterTypes = {Integer.class, Long.class, String.class};    	    	
            	Object[] arguments = {new Integer(rowID), new Long(functionRoomID), functionRoomDetails.getName()};
            	Method functionRoomSavedMethod = parent.getClass().getMethod("functionRoomSaved", parameterTypes);
            	functionRoomSavedMethod.invoke(parent, arguments);
            } catch(NoSuchMethodException e){
                throw new Exception("No functionRoomSaved method found");
            } catch(IllegalAccessException e){
                throw new Exception("The functionRoomSaved method could not be accessed");
            } catch(InvocationTargetException e){
                // Unwraps whatever the parent's method threw, so okayAction shows that exception's
                // own message.
                throw (Exception) e.getCause();
            }
        }
    
        public void functionRoomAdded() throws Exception{
            try{
            	Class[] parameterTypes = {Long.class, String.class};
            	Object[] arguments = {new Long(functionRoomID), functionRoomDetails.getName()};
            	Method functionRoomAddedMethod = parent.getClass().getMethod("functionRoomAdded", parameterTypes);
            	functionRoomAddedMethod.invoke(parent, arguments);
            } catch(NoSuchMethodException e){
                throw new Exception("No functionRoomAdded method found");
            } catch(IllegalAccessException e){
                throw new Exception("The functionRoomAdded method could not be accessed");
            } catch(InvocationTargetException e){
                throw (Exception) e.getCause();
            }
        }
		
		/**
		 * Failures are only printed, so a parent without a dialogClosed method does not stop the
		 * dialog from closing.
		 */
		private void dialogClosed(){
            try{
                // Passing null to getMethod and invoke means a method with no arguments.
                Class[] parameterTypes = null;
            	Object[] arguments = null;
            	Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            	dialogClosedMethod.invoke(parent, arguments);
            } catch(NoSuchMethodException e){
                e.printStackTrace();
            } catch(IllegalAccessException e){
                e.printStackTrace();
            } catch(InvocationTargetException e){
                e.printStackTrace();
            }
		}
	}
