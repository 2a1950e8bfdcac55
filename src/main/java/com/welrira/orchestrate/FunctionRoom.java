/*
 * Shows and edits one row of tblFunctionRoom in a Swing panel: name, wall and floor colour, six
 * seating capacities, height, length, width and area in metres and in feet, and notes, with a
 * tabbed area holding a photos component and the notes. The constructor creates every field and
 * then setupPanel lays them out. find loads the row for functionRoomID into the fields and, only
 * when a row is found, asks the photos component to load for the same ID. save runs checkMand,
 * probes for the ID to choose between insert and update, writes the row and then saves the photos
 * under the possibly new ID. modified reads the stored row again and compares it with the fields.
 * The fields functionRoomID and foundFunctionRoom carry state between these calls, and clear
 * resets both.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class FunctionRoom extends JPanel {
    private Object parent;
    /**
     * Key of the row in tblFunctionRoom. It is 0 until set and again after clear. find(long) sets
     * it, and save replaces it with a generated ID when it inserts.
     */
    private long functionRoomID;
    
    private TextField name;
    private TextField wallColour;
    private TextField floorColour;
    private NumberField capacityForDinner;
    private NumberField capacityForDinnerDance;
    private NumberField capacityForCocktail;
    private NumberField capacityForTheatre;
    private NumberField capacityForClassroom;
    private NumberField capacityForBoardroom;
    private AmountField heightInMetres;
    private AmountField lengthInMetres;
    private AmountField widthInMetres;
    private AmountField areaInMetres;
    private AmountField heightInFeet;
    private AmountField lengthInFeet;
    private AmountField widthInFeet;
    private AmountField areaInFeet;
    private TextArea notes;
    private FunctionRoomPhotos photos;
    /**
     * True once find has loaded a row or save has succeeded. modified uses it to choose between
     * comparing the fields with the stored row or with blanks and zeros.
     */
    private boolean foundFunctionRoom;
    
    /**
     * All fields are created here before setupPanel runs, because setupPanel adds them to panels
     * and would otherwise add nulls. The width arguments give the name 30, the colours 10 and
     * every numeric field 4.
     */
    public FunctionRoom(Object parent) {
        super();
        
        name = new TextField(30);
        wallColour = new TextField(10);
        floorColour = new TextField(10);
        capacityForDinner = new NumberField(4);
        capacityForDinnerDance = new NumberField(4);
        capacityForCocktail = new NumberField(4);
        capacityForTheatre = new NumberField(4);
        capacityForClassroom = new NumberField(4);
        capacityForBoardroom = new NumberField(4);
        heightInMetres = new AmountField(4);
        lengthInMetres = new AmountField(4);
        widthInMetres = new AmountField(4);
        areaInMetres = new AmountField(4);
        heightInFeet = new AmountField(4);
        lengthInFeet = new AmountField(4);
        widthInFeet = new AmountField(4);
        areaInFeet = new AmountField(4);
        notes = new TextArea(5,5);
        photos = new FunctionRoomPhotos();
        foundFunctionRoom = false;
        
        this.parent = parent;
        // setupPanel must stay after the field assignments above, because it places those same
        // field objects into the layout.
        setupPanel();
    }
    
    /**
     * Builds four label columns and four field columns, each a GridLayout with one row per field.
     * Labels line up with their fields only while each label grid has the same row count as the
     * field grid beside it: 3 for name and colours, and 6 for capacities, metric and imperial
     * dimensions.
     */
    private void setupPanel() {
        JPanel namePanel;
        JPanel wallColourPanel;
        JPanel floorColourPanel;
        JPanel capacityForDinnerPanel;
        JPanel capacityForDinnerDancePanel;
        JPanel capacityForCocktailPanel;
        JPanel capacityForTheatrePanel;
        JPanel capacityForClassroomPanel;
        JPanel capacityForBoardroomPanel;
        JPanel heightInMetresPanel;
        JPanel lengthInMetresPanel;
        JPanel widthInMetresPanel;
        JPanel areaInMetresPanel;
        JPanel heightInFeetPanel;
        JPanel lengthInFeetPanel;
        JPanel widthInFeetPanel;
        JPanel areaInFeetPanel;
        JPanel notesPanel;
        
        JPanel labelsPanel1;
        JPanel fieldsPanel1;
        JPanel labelsPanel2;
        JPanel fieldsPanel2;
        JPanel labelsPanel3;
        JPanel fieldsPanel3;
        JPanel labelsPanel4;
        JPanel fieldsPanel4;
        
        Box topBox;
        Box detailBox1;
        Box detailBox2;
        
        JTabbedPane pane;
        
        // Wraps notes at word boundaries, so long text flows onto new lines inside the scroll
        // pane.
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);
        
        namePanel = new JPanel();
        // Each field sits in its own left-aligned FlowLayout with no gaps, so it keeps its
        // preferred width instead of stretching to fill the GridLayout cell it is placed in.
        namePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        namePanel.add(name);

        wallColourPanel = new JPanel();
        wallColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        wallColourPanel.add(wallColour);

        floorColourPanel = new JPanel();
        floorColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        floorColourPanel.add(floorColour);

        capacityForDinnerPanel = new JPanel();
        capacityForDinnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        capacityForDinnerPanel.add(capacityForDinner);

        capacityForDinnerDancePanel = new JPanel();
        capacityForDinnerDancePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        capacityForDinnerDancePanel.add(capacityForDinnerDance);

        capacityForCocktailPanel = new JPanel();
        capacityForCocktailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        capacityForCocktailPanel.add(capacityForCocktail);

        capacityForTheatrePanel = new JPanel();
        capacityForTheatrePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        capacityForTheatrePanel.add(capacityForTheatre);

        capacityForClassroomPanel = new JPanel();
        capacityForClassroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        capacityForClassroomPanel.add(capacityForClassroom);

        capacityForBoardroomPanel = new JPanel();
        capacityForBoardroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        capacityForBoardroomPanel.add(capacityForBoardroom);

        heightInMetresPanel = new JPanel();
        heightInMetresPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        heightInMetresPanel.add(heightInMetres);

        lengthInMetresPanel = new JPanel();
        lengthInMetresPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        lengthInMetresPanel.add(lengthInMetres);
    
        widthInMetresPanel = new JPanel();
        widthInMetresPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        widthInMetresPanel.add(widthInMetres);
    
        areaInMetresPanel = new JPanel();
        areaInMetresPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        areaInMetresPanel.add(areaInMetres);

        heightInFeetPanel = new JPanel();
        heightInFeetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        heightInFeetPanel.add(heightInFeet);
    
        lengthInFeetPanel = new JPanel();
        lengthInFeetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        lengthInFeetPanel.add(lengthInFeet);
    
        widthInFeetPanel = new JPanel();
        widthInFeetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        widthInFeetPanel.add(widthInFeet);
    
        areaInFeetPanel = new JPanel();
        areaInFeetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        areaInFeetPanel.add(areaInFeet);
    
        // Create labels panels
    
        labelsPanel1 = new JPanel();
        // Three rows with a 7-pixel vertical gap between labels. The matching field grid uses a
        // 3-pixel gap, and changing either value shifts labels away from their fields.
        labelsPanel1.setLayout(new GridLayout(3,0,0,7));
        labelsPanel1.add(new JLabel("Name: "));
        labelsPanel1.add(new JLabel("Wall colour: "));
        labelsPanel1.add(new JLabel("Floor colour: "));

        labelsPanel2 = new JPanel();
        labelsPanel2.setLayout(new GridLayout(6,0,0,7));
        labelsPanel2.add(new JLabel("Capacity for dinner: "));
        labelsPanel2.add(new JLabel("Capacity for dinner dance: "));
        labelsPanel2.add(new JLabel("Capacity for cocktail: "));
        labelsPanel2.add(new JLabel("Capacity for theatre: "));
        labelsPanel2.add(new JLabel("Capacity for classroom: "));
        labelsPanel2.add(new JLabel("Capacity for boardroom: "));

        // Metric labels use six rows, like the capacity labels, so all three column groups in
        // detailBox2 share the same row heights.
        labelsPanel3 = new JPanel();
        labelsPanel3.setLayout(new GridLayout(6,0,0,7));
        labelsPanel3.add(new JLabel("Height (m): "));
        labelsPanel3.add(new JLabel("Length (m): "));
        labelsPanel3.add(new JLabel("Width (m): "));
        labelsPanel3.add(new JLabel("Area (sq m): "));
        // Two blank labels pad the four dimension rows up to six, matching the capacity column
        // beside it.
        labelsPanel3.add(new JLabel(""));
        labelsPanel3.add(new JLabel(""));

        labelsPanel4 = new JPanel();
        labelsPanel4.setLayout(new GridLayout(6,0,0,7));
        labelsPanel4.add(new JLabel("Height (ft): "));
        labelsPanel4.add(new JLabel("Length (ft): "));
        labelsPanel4.add(new JLabel("Width (ft): "));
        labelsPanel4.add(new JLabel("Area (sq ft): "));
        // Same six-row padding as the metric labels, for the imperial column.
        labelsPanel4.add(new JLabel(""));
        labelsPanel4.add(new JLabel(""));

        // Create fields panels
    
        fieldsPanel1 = new JPanel();
        // Field grids use a 3-pixel vertical gap against 7 in the label grids, keeping each field
        // level with its label.
        fieldsPanel1.setLayout(new GridLayout(3,0,0,3));
        fieldsPanel1.add(namePanel);
        fieldsPanel1.add(wallColourPanel);
        fieldsPanel1.add(floorColourPanel);
    
        fieldsPanel2 = new JPanel();
        fieldsPanel2.setLayout(new GridLayout(6,0,0,3));
        fieldsPanel2.add(capacityForDinnerPanel);
        fieldsPanel2.add(capacityForDinnerDancePanel);
        fieldsPanel2.add(capacityForCocktailPanel);
        fieldsPanel2.add(capacityForTheatrePanel);
        fieldsPanel2.add(capacityForClassroomPanel);
        fieldsPanel2.add(capacityForBoardroomPanel);

        fieldsPanel3 = new JPanel();
        fieldsPanel3.setLayout(new GridLayout(6,0,0,3));
        fieldsPanel3.add(heightInMetresPanel);
        fieldsPanel3.add(lengthInMetresPanel);
        fieldsPanel3.add(widthInMetresPanel);
        fieldsPanel3.add(areaInMetresPanel);
        // Empty panels fill rows five and six to match the two blank labels in labelsPanel3.
        fieldsPanel3.add(new JPanel());
        fieldsPanel3.add(new JPanel());
    
        fieldsPanel4 = new JPanel();
        fieldsPanel4.setLayout(new GridLayout(6,0,0,3));
        fieldsPanel4.add(heightInFeetPanel);
        fieldsPanel4.add(lengthInFeetPanel);
        fieldsPanel4.add(widthInFeetPanel);
        fieldsPanel4.add(areaInFeetPanel);
        // Same empty filler rows for the imperial field column.
        fieldsPanel4.add(new JPanel());
        fieldsPanel4.add(new JPanel());

        // Put it all together

        topBox = Box.createVerticalBox();

        // detailBox1 holds the name and colour pair. detailBox2 holds capacities, metric and
        // imperial dimensions side by side, with 10-pixel struts between the groups.
        detailBox1 = Box.createHorizontalBox();
        detailBox2 = Box.createHorizontalBox();

        detailBox1.add(labelsPanel1);
        detailBox1.add(fieldsPanel1);

        detailBox2.add(labelsPanel2);
        detailBox2.add(fieldsPanel2);
        detailBox2.add(Box.createHorizontalStrut(10));
        detailBox2.add(labelsPanel3);
        detailBox2.add(fieldsPanel3);
        detailBox2.add(Box.createHorizontalStrut(10));
        detailBox2.add(labelsPanel4);
        detailBox2.add(fieldsPanel4);

        // The vertical box stacks the name block above the dimensions block, separated by a
        // 10-pixel strut.
        topBox.add(detailBox1);
        topBox.add(Box.createVerticalStrut(10));
        topBox.add(detailBox2);

        notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0,0));
        // The notes area sits in a scroll pane at CENTER, so it takes the whole tab and scrolls
        // when the text is longer than the visible space.
        notesPanel.add(new JScrollPane(notes),BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(5,5,5,5));

        // Tab order puts Photos first and Notes second.
        pane = new JTabbedPane();
        pane.add("Photos",photos);
        pane.add("Notes",notesPanel);

        // The field block at NORTH keeps its preferred height, and the tabbed pane at CENTER takes
        // all remaining space when the panel is resized.
        setLayout(new BorderLayout(0,0));
        add(topBox,BorderLayout.NORTH);
        add(pane,BorderLayout.CENTER);

        setBorder(new EmptyBorder(5,5,5,5));
    }

    /**********************************************************************
    Initialise the function room
                           
    **********************************************************************/  
    public void init() {
        // Only the photos component is initialised here. The form fields need no setup beyond the
        // constructor.
        photos.init();
    }
    
    /**********************************************************************
    Clear the current values
                           
    **********************************************************************/  
    public void clear() {
        // With ID 0, the next save probes for a row with ID 0 and, if none exists, inserts with a
        // newly generated ID.
        functionRoomID = 0;
        name.setText("");
        wallColour.setText("");
        floorColour.setText("");
        // Each numeric field is cleared in its own try block, so an exception from one field is
        // discarded and does not stop the remaining fields from being cleared.
        try {
            capacityForDinner.setNumber("");
        }
        catch (Exception e) {}
        try {
            capacityForDinnerDance.setNumber("");
        }
        catch (Exception e) {}
        try {
            capacityForCocktail.setNumber("");
        }
        catch (Exception e) {}
        try {
            capacityForTheatre.setNumber("");
        }
        catch (Exception e) {}
        try {
            capacityForClassroom.setNumber("");
        }
        catch (Exception e) {}
        try {
            capacityForBoardroom.setNumber("");
        }
        catch (Exception e) {}
        try {
             heightInMetres.setAmount("");
        }
        catch (Exception e) {}
        try {
            lengthInMetres.setAmount("");
        }
        catch (Exception e) {}
        try {
            widthInMetres.setAmount("");
        }
        catch (Exception e) {}
        try {
            areaInMetres.setAmount("");
        }
        catch (Exception e) {}
        try {
            heightInFeet.setAmount("");
        }
        catch (Exception e) {}
        try {
            lengthInFeet.setAmount("");
        }
        catch (Exception e) {}
        try {
            widthInFeet.setAmount("");
        }
        catch (Exception e) {}
        try {
            areaInFeet.setAmount("");
        }
        catch (Exception e) {}
        notes.setText("");
        photos.clear();
        // With the flag false, modified compares the fields against blanks and zeros, so anything
        // typed after clear counts as a change.
        foundFunctionRoom = false;
    }
    
    /**********************************************************************
    Find the specified function room.
        
    Parameters              Name Description.
    ============================================================= 
    long                    functionRoomID
                 
    **********************************************************************/  
    public void find(long functionRoomID) throws Exception {
        // The ID must be stored before calling find(), which reads it from the field rather than
        // taking a parameter.
        this.functionRoomID = functionRoomID;
        find();
    }

    /**********************************************************************
    Find a function room
                      
    **********************************************************************/  
    public void find() throws Exception {
        String query;
        ResultSet resultSet;

        // The flag is reset first, so a missing row leaves it false and the photos are not loaded.
        // Fields are not cleared here, so when no row matches they keep whatever they showed
        // before.
        foundFunctionRoom = false;
        // Selects 18 columns in a fixed order. The column indices 1 to 18 in the getString, getInt
        // and getFloat calls below depend on this order. The long ID is appended directly to the
        // SQL text.
        query = " select Name," +
                "\t WallColour," +
                "\t FloorColour," +
                "\t CapacityForDinner," +
                "\t CapacityForDinnerDance," +
                "\t CapacityForCocktail," +
                "\t CapacityForTheatre," +
                "\t CapacityForClassroom," +
                "\t CapacityForBoardroom," +
                "\t HeightInMetres," +
                "\t LengthInMetres," +
                "\t WidthInMetres," +
                "\t AreaInMetres," +
                "\t HeightInFeet," +
                "\t LengthInFeet," +
                "\t WidthInFeet," +
                "\t AreaInFeet," +
                "\t Notes" +
                " from" +
                "\t tblFunctionRoom" +
                " where" +
                "\t ID = " + functionRoomID;

        try {
            resultSet = Params.db_statement.executeQuery(query);

            if (resultSet.next()) {
                name.setText(resultSet.getString(1));
                wallColour.setText(resultSet.getString(2));
                floorColour.setText(resultSet.getString(3));
                // Under JDBC, getInt and getFloat return 0 for an SQL NULL, so empty capacities
                // and dimensions in the database show as 0 in the fields.
                capacityForDinner.setNumber(resultSet.getInt(4));
                capacityForDinnerDance.setNumber(resultSet.getInt(5));
                capacityForCocktail.setNumber(resultSet.getInt(6));
                capacityForTheatre.setNumber(resultSet.getInt(7));
                capacityForClassroom.setNumber(resultSet.getInt(8));
                capacityForBoardroom.setNumber(resultSet.getInt(9));
                heightInMetres.setAmount(resultSet.getFloat(10));
                lengthInMetres.setAmount(resultSet.getFloat(11));
                widthInMetres.setAmount(resultSet.getFloat(12));
                areaInMetres.setAmount(resultSet.getFloat(13));
                heightInFeet.setAmount(resultSet.getFloat(14));
                lengthInFeet.setAmount(resultSet.getFloat(15));
                widthInFeet.setAmount(resultSet.getFloat(16));
                areaInFeet.setAmount(resultSet.getFloat(17));
                notes.setText(resultSet.getString(18));
                // Trims the loaded text, for example "Ballroom  " becomes "Ballroom". This matches
                // modified, which trims both the stored and the field text before comparing.
                if (!name.getText().equals("")) name.setText(name.getText().trim());
                if (!wallColour.getText().equals("")) wallColour.setText(wallColour.getText().trim());
                if (!floorColour.getText().equals("")) floorColour.setText(floorColour.getText().trim());
                if (!notes.getText().equals("")) notes.setText(notes.getText().trim());
                foundFunctionRoom = true;
            }
            resultSet.close();
        } catch (SQLException ex) {
            // Rewraps an SQLException as a plain Exception whose message carries the SQL state and
            // vendor error code. The original exception is not attached as the cause.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Photos are loaded outside the try block above, so any exception from the photos
        // component propagates unchanged to the caller.
        if (foundFunctionRoom) {
            photos.find(functionRoomID);
        }
    }
    
    /**********************************************************************
    Check mandatory details
                      
    **********************************************************************/  
    public void checkMand() throws Exception {
        // Only the name is required. The check does not trim, so a name made only of spaces
        // passes. Focus moves to the name field before the exception is thrown.
        if (name.getText().equals("")) {
            name.requestFocus();
            throw new Exception("Enter a name");
        }
    }

    /**********************************************************************
    Save the function room details.
                      
    **********************************************************************/  
    public long save() throws Exception {
        boolean insert;
        ResultSet resultSet;
        String select;
        String saveStatement;
        String name;
        String wallColour;
        String floorColour;
        String notes;

        insert = true;

        try {
            // Validation runs before any query, so a missing name stops the save before anything
            // is read or written.
            checkMand();
        } catch (Exception me) {
            throw me;
        }
        
        // Probes for an existing row with this ID. A hit means update, and no hit means insert
        // with a new ID. For example, after clear the ID is 0, no row matches, and the record is
        // inserted.
        select = "select 0 from tblFunctionRoom where ID = " + functionRoomID;

        try {
            resultSet = Params.db_statement.executeQuery(select);

            if (resultSet.next()) {
                insert = false;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // Text fields that are empty become null here and are bound as SQL NULL by setText.
        // modified later turns a NULL back into an empty string, so an empty field still compares
        // as unchanged.
        name = null;
        wallColour = null;
        floorColour = null;
        notes = null;

        // Text is saved as typed, without trimming. find and modified trim it when reading it
        // back.
        if (!this.name.getText().equals(""))
            name = this.name.getText();
        if (!this.wallColour.getText().equals(""))
            wallColour = this.wallColour.getText();
        if (!this.floorColour.getText().equals(""))
            floorColour = this.floorColour.getText();
        if (!this.notes.getText().equals(""))
            notes = this.notes.getText();
        
        saveStatement = "";
        
        if (insert) {
            try {
                // The generated ID is stored in the field before the statement is built, so the
                // insert, photos.save and the return value all use it. If a later step fails, the
                // field keeps this ID, and a retry that finds no row for it generates another.
                functionRoomID = IDGenerator.getID("tblFunctionRoom","ID");
            }
            catch (Exception e) {
               throw e;
            }
            
            // Numeric values are concatenated into the SQL text, while the four text columns are
            // placeholders. In both branches the placeholders appear as Name, WallColour,
            // FloorColour and Notes, matching the setText indices 1 to 4 below.
            saveStatement = " insert into tblFunctionRoom" +
                            "\t(ID," +
                            "\t Name," +
                            "\t WallColour," +
                            "\t FloorColour," +
                            "\t CapacityForDinner," +
                            "\t CapacityForDinnerDance," +
                            "\t CapacityForCocktail," +
                            "\t CapacityForTheatre," +
                            "\t CapacityForClassroom," +
                            "\t CapacityForBoardroom," +
                            "\t HeightInMetres," +
                            "\t LengthInMetres," +
                            "\t WidthInMetres," +
                            "\t AreaInMetres," +
                            "\t HeightInFeet," +
                            "\t LengthInFeet," +
                            "\t WidthInFeet," +
                            "\t AreaInFeet," +
                            "\t Notes) values (" +
                            functionRoomID + "," +
                            "?," +
                            "?," +
                            "?," +
                            capacityForDinner.getNumber() + "," +
                            capacityForDinnerDance.getNumber() + "," +
                            capacityForCocktail.getNumber() + "," +
                            capacityForTheatre.getNumber() + "," +
                            capacityForClassroom.getNumber() + "," +
                            capacityForBoardroom.getNumber() + "," +
                            heightInMetres.getAmount() + "," +
                            lengthInMetres.getAmount() + "," +
                            widthInMetres.getAmount() + "," +
                            areaInMetres.getAmount() + "," +
                            heightInFeet.getAmount() + "," +
                            lengthInFeet.getAmount() + "," +
                            widthInFeet.getAmount() + "," +
                            areaInFeet.getAmount() + "," +
                            "?)";
        }
        else {
             // The update keeps the same placeholder order as the insert, so the same four setText
             // calls serve both statements.
             saveStatement = " update tblFunctionRoom set" +
                             "    Name = ?," +
                             "\t     WallColour = ?," +
                             "\t     FloorColour = ?," +
                             "\t     CapacityForDinner = " + capacityForDinner.getNumber() + "," +
                             "\t     CapacityForDinnerDance = " + capacityForDinnerDance.getNumber() + "," +
                             "\t     CapacityForCocktail = " + capacityForCocktail.getNumber() + "," +
                             "\t     CapacityForTheatre = " + capacityForTheatre.getNumber() + "," +
                             "\t     CapacityForClassroom = " + capacityForClassroom.getNumber() + "," +
                             "\t     CapacityForBoardroom = " + capacityForBoardroom.getNumber() + "," +
                             "\t     HeightInMetres = " + heightInMetres.getAmount() + "," +
                             "\t     LengthInMetres = " + lengthInMetres.getAmount() + "," +
                             "\t     WidthInMetres = " + widthInMetres.getAmount() + "," +
                             "\t     AreaInMetres = " + areaInMetres.getAmount() + "," +
                             "\t     HeightInFeet = " + heightInFeet.getAmount() + "," +
                             "\t     LengthInFeet = " + lengthInFeet.getAmount() + "," +
                             "\t     WidthInFeet = " + widthInFeet.getAmount() + "," +
                             "\t     AreaInFeet = " + areaInFeet.getAmount() + "," +
                             "\t     Notes = ?" +
                             " where  ID = " + functionRoomID;
        }

        try {
            // The statement is prepared on the connection behind the shared statement. The finally
            // block closes it whether binding or execution succeeds or throws.
            PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement);
            try {
                setText(statement, 1, name);
                setText(statement, 2, wallColour);
                setText(statement, 3, floorColour);
                setText(statement, 4, notes);
                statement.executeUpdate();
            } finally {
                statement.close();
            }
            // Photos are saved under the same ID only after the row has been written. An
            // SQLException here is reworded like the ones above, and other exceptions are rethrown
            // unchanged.
            photos.save(functionRoomID);
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            throw ex;
        }

        // After a successful save, the record counts as found, so modified compares against the
        // row just written.
        foundFunctionRoom = true;
        return functionRoomID;
    }

    /**
     * Binds a null value as an SQL NULL of type VARCHAR, and any other value as a string, at the
     * given placeholder index.
     */
    private static void setText(PreparedStatement statement, int index, String value) throws SQLException {
        if (value == null)
            statement.setNull(index, Types.VARCHAR);
        else
            statement.setString(index, value);
    }

    /**********************************************************************
    Is function room details changed?
                      
    **********************************************************************/  
    public boolean modified() {
        // The local values start as "" and 0, standing for a record not yet stored. If
        // foundFunctionRoom is false, they are compared with the fields as they are. For example,
        // a new record with dinner capacity 120 gives 0 != 120, so the result is true.
        boolean modifiedFlag;
        String query;
        ResultSet resultSet;

        String name;
        String wallColour;
        String floorColour;
        int capacityForDinner;
        int capacityForDinnerDance;
        int capacityForCocktail;
        int capacityForTheatre;
        int capacityForClassroom;
        int capacityForBoardroom;
        float heightInMetres;
        float lengthInMetres;
        float widthInMetres;
        float areaInMetres;
        float heightInFeet;
        float lengthInFeet;
        float widthInFeet;
        float areaInFeet;
        String notes;

        modifiedFlag = false;
        
        name = "";
        wallColour = "";
        floorColour = "";
        capacityForDinner = 0;
        capacityForDinnerDance = 0;
        capacityForCocktail = 0;
        capacityForTheatre = 0;
        capacityForClassroom = 0;
        capacityForBoardroom = 0;
        heightInMetres = 0;
        lengthInMetres = 0;
        widthInMetres = 0;
        areaInMetres = 0;
        heightInFeet = 0;
        lengthInFeet = 0;
        widthInFeet = 0;
        areaInFeet = 0;
        notes = "";

        // The stored row is read again only for a record that was found or saved. Otherwise the
        // blank defaults are used.
        if (foundFunctionRoom) {
            query = " select Name," +
                    "\t     WallColour," +
                    "\t     FloorColour," +
                    "\t     CapacityForDinner," +
                    "\t     CapacityForDinnerDance," +
                    "\t     CapacityForCocktail," +
                    "\t     CapacityForTheatre," +
                    "\t     CapacityForClassroom," +
                    "\t     CapacityForBoardroom," +
                    "\t     HeightInMetres," +
                    "\t     LengthInMetres," +
                    "\t     WidthInMetres," +
                    "\t     AreaInMetres," +
                    "\t     HeightInFeet," +
                    "\t     LengthInFeet," +
                    "\t     WidthInFeet," +
                    "\t     AreaInFeet," +
                    "\t     Notes" +
                    " from " +
                    "  tblFunctionRoom" + 
                    " where " +
                    " ID = " + functionRoomID;

            try {
                resultSet = Params.db_statement.executeQuery(query);

                // If the row no longer exists, the defaults stay in place and the fields are
                // compared as if the record were new.
                if (resultSet.next()) {
                    name = resultSet.getString(1);
                    wallColour = resultSet.getString(2);
                    floorColour = resultSet.getString(3);
                    capacityForDinner = resultSet.getInt(4);
                    capacityForDinnerDance = resultSet.getInt(5);
                    capacityForCocktail = resultSet.getInt(6);
                    capacityForTheatre = resultSet.getInt(7);
                    capacityForClassroom = resultSet.getInt(8);
                    capacityForBoardroom = resultSet.getInt(9);
                    heightInMetres = resultSet.getFloat(10);
                    lengthInMetres = resultSet.getFloat(11);
                    widthInMetres = resultSet.getFloat(12);
                    areaInMetres = resultSet.getFloat(13);
                    heightInFeet = resultSet.getFloat(14);
                    lengthInFeet = resultSet.getFloat(15);
                    widthInFeet = resultSet.getFloat(16);
                    areaInFeet = resultSet.getFloat(17);
                    notes = resultSet.getString(18);
                    
                    // A NULL from the database becomes "" and any other text is trimmed, so a NULL
                    // name matches an empty field.
                    if (name != null)
                        name = name.trim();
                    else
                        name = "";
                        
                    if (wallColour != null)
                        wallColour = wallColour.trim();
                    else
                        wallColour = "";
                    
                    if (floorColour != null)
                        floorColour = floorColour.trim();
                    else
                        floorColour = "";
                    
                    if (notes != null)
                        notes = notes.trim();
                    else
                        notes = "";
                }
                resultSet.close();
            } catch (Exception ex) {
                return false;
            }
        }
        
        // Field text is trimmed as well, so differences only in leading or trailing spaces do not
        // count as changes.
        if (!name.equals(this.name.getText().trim()))
            modifiedFlag = true;
        if (!wallColour.equals(this.wallColour.getText().trim()))
            modifiedFlag = true;
        if (!floorColour.equals(this.floorColour.getText().trim()))
            modifiedFlag = true;
        if (capacityForDinner != this.capacityForDinner.getNumber())
            modifiedFlag = true;
        if (capacityForDinnerDance != this.capacityForDinnerDance.getNumber())
            modifiedFlag = true;
        if (capacityForCocktail != this.capacityForCocktail.getNumber())
            modifiedFlag = true;
        if (capacityForTheatre != this.capacityForTheatre.getNumber())
            modifiedFlag = true;
        if (capacityForClassroom != this.capacityForClassroom.getNumber())
            modifiedFlag = true;
        if (capacityForBoardroom!= this.capacityForBoardroom.getNumber())
            modifiedFlag = true;
        // The field amount is cast to float so it is compared at the same precision that getFloat
        // returned for the stored value.
        if (heightInMetres != (float)this.heightInMetres.getAmount())
            modifiedFlag = true;
        if (lengthInMetres != (float)this.lengthInMetres.getAmount())
            modifiedFlag = true;
        if (widthInMetres != (float)this.widthInMetres.getAmount())
            modifiedFlag = true;
        if (areaInMetres != (float)this.areaInMetres.getAmount())
            modifiedFlag = true;
        if (heightInFeet != (float)this.heightInFeet.getAmount())
            modifiedFlag = true;
        if (lengthInFeet != (float)this.lengthInFeet.getAmount())
            modifiedFlag = true;
        if (widthInFeet != (float)this.widthInFeet.getAmount())
            modifiedFlag = true;
        if (areaInFeet != (float)this.areaInFeet.getAmount())
            modifiedFlag = true;
        if (!notes.equals(this.notes.getText().trim()))
            modifiedFlag = true;

        // Photo changes also count, and the photos component is asked even when every field
        // matches.
        if (photos.modified())
            modifiedFlag = true;

        return modifiedFlag;
    }
    
    /**********************************************************************
    Get function room name
                      
    **********************************************************************/  
    @Override
    public String getName() {
        // Overrides Component.getName, so any caller asking this panel for its component name gets
        // the room name text instead.
        return name.getText();
    }
}
