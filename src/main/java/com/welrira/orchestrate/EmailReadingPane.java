/*
 * Shows one email row from the tblEmail table in a Swing panel, in three parts: an optional grey
 * status strip for the importance flag, an HTML header table, and the body in an HTMLViewer.
 * readEmail fills each part from the database and makes it visible. clear hides the parts and
 * drops the border, so the two calls switch the pane between empty and showing a message. Links in
 * the status strip and the header come back through hyperlinkUpdate. It opens web links in the
 * browser, attachment links with the desktop's default program, and any other link in a
 * DisplayHTMLPage window.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightDateTimeField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdesktop.jdic.desktop.Desktop;

class EmailReadingPane extends JPanel implements HyperlinkListener
{
	/**
	 * ID of the email on screen; readEmail sets it and clear resets it to 0.
	 */
	private long emailID;
	private JPanel emailStatusPanel = new JPanel();
	private JLabel emailStatusLabel = new JLabel();
	private JEditorPane emailStatusDetails = new JEditorPane();
	private JEditorPane emailHeader = new JEditorPane();
	private HTMLViewer emailBody;

	EmailReadingPane()
	{
		// The HTML content type makes getText return a whole document with a body element, which
		// readEmail later splices the header table into.
		this.emailHeader.setContentType("text/html");
		this.emailHeader.setPreferredSize(new Dimension(50,120));
		this.emailBody = new HTMLViewer(Params.frame);
		this.emailBody.setPreferredSize(new Dimension(50,100));
		this.emailBody.setScrollPaneBorder(new LineBorder(Color.white,5));
		this.emailStatusDetails.setContentType("text/html");
		this.emailStatusDetails.setEditable(false);
		this.emailHeader.setEditable(false);
		this.emailBody.setEditable(false);
		// Only the status strip and the header get this listener, so links inside the email body
		// do not reach hyperlinkUpdate from here.
		this.emailStatusDetails.addHyperlinkListener(this);
		this.emailHeader.addHyperlinkListener(this);

		emailStatusLabel.setBorder(new EmptyBorder(0,5,0,0));
		emailStatusPanel.setBackground(new Color(192,192,192));
		emailStatusPanel.setLayout(new BorderLayout(0,0));
		emailStatusPanel.add(emailStatusLabel,BorderLayout.WEST);
		emailStatusPanel.add(emailStatusDetails,BorderLayout.CENTER);
		emailStatusPanel.setBorder(new LineBorder(Color.white,5));

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0,0));
		topPanel.add(emailStatusPanel,BorderLayout.NORTH);
		topPanel.add(emailHeader,BorderLayout.CENTER);

		setBackground(new Color(163,162,187));
		setLayout(new BorderLayout());

		add(topPanel,BorderLayout.NORTH);
		add(emailBody,BorderLayout.CENTER);

		setBorder(new CompoundBorder(new EmptyBorder(6,6,6,6),
			new LineBorder(Color.black)));
	}

	public void init()
	{
	}

	public void clear()
	{
		this.emailID = 0L;
		// Hiding the status panel here means a later message with no importance flag does not show
		// the previous message's notice.
		this.emailStatusPanel.setVisible(false);
		this.emailHeader.setText("");
		this.emailBody.setText("");
		this.emailHeader.setVisible(false);
		this.emailBody.setVisible(false);
		setBorder(null);
	}

	/**
	 * The first query loads the email by ID. If no row matches, nothing on screen changes except
	 * the stored emailID. When the Attachments column is "T", a second query lists the attachment
	 * filenames. The header HTML and body text are then built and shown, and SQL errors are
	 * rethrown as a plain Exception.
	 */
	public void readEmail(long emailID) throws Exception
	{
		this.emailID = emailID;

		ResultSet rs, rs2;
		String query, query2;

		String fromList="";
		String toList="";
		String ccList="";
		String subject="";
		LightDateTimeField dateSent = new LightDateTimeField();
		String messageContentType="";
		String message="";
		String attach;
		boolean attachments=false;
		int importanceType=0;

		dateSent.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		query =" select "
				+"FromList,\t "
				+"ToList,\t "
				+"CCList,\t "
				+"Subject,\t "
				+"SentReceivedDate,\t "
				+"MessageContentType,\t "
				+"MessageText,\t "
				+"Attachments,\t "
				+"Importance ";
		query+="from\t "
				+"tblEmail ";
		query+="where\t "
				+"ID = "+emailID;
		try
		{
			rs = Params.db_statement.executeQuery(query);
			if (rs.next())
			{
				fromList = rs.getString(1);
				toList = rs.getString(2);
				ccList = rs.getString(3);
				subject = rs.getString(4);
				dateSent.setDateTime(rs.getTimestamp(5));
				messageContentType = rs.getString(6);
				message = rs.getString(7);
				attach = rs.getString(8);
				importanceType = rs.getInt(9);
				// Only the exact string "T" marks attachments; null or any other value means none.
				if (attach != null && attach.equals("T"))
					attachments = true;
				else
					attachments = false;
				String attachmentFiles="";
				if (attachments)
				{
					query2 = " select Filename "
						  +"from "
						  +"  tblEmailAttachment ";
					query2+= "where "
						  + " EmailID = "+emailID;
					// A second statement is used because running another query on db_statement
					// would close rs, which is still being read.
					rs2 = Params.db_statement2.executeQuery(query2);
					while (rs2.next())
					{
						String filename = rs2.getString(1);
						// Filenames are resolved against the working directory, e.g. "report.pdf"
						// becomes user.dir/report.pdf, and the link text shows only the name.
						File f = new File(System.getProperty("user.dir"),filename);
						// Two non-breaking spaces go only between links, never before the first
						// one.
						if (!attachmentFiles.equals(""))
							attachmentFiles+="&nbsp;&nbsp;";
						attachmentFiles+="<a href=\"file:"+escapeHtml(f.getPath())+"\" style=\"font:Arial;color:blue;text-decoration:underline\">"+escapeHtml(f.getName())+"</a>";
					}
					rs2.close();
				}

				// Null columns become empty strings, so escapeHtml and the equals checks below
				// never receive null.
				if (fromList != null)
					fromList=fromList.trim();
				else
					fromList="";
				if (toList != null)
					toList=toList.trim();
				else
					toList="";
				if (ccList != null)
					ccList=ccList.trim();
				else
					ccList="";
				if (subject != null)
					subject=subject.trim();
				else
					subject="";
				if (message != null)
					message=message.trim();
				else
					message="";

				String emailStatusText="";
				// Importance 1 means High and 2 means Low; any other value, including 0 from a
				// null column, gives no notice and hides the status strip.
				if (importanceType == 1)
				{
					if (!emailStatusText.equals(""))
						emailStatusText +="<br>";
					emailStatusText +="This message was sent with High importance.";
				}
				else if (importanceType == 2)
				{
					if (!emailStatusText.equals(""))
						emailStatusText +="<br>";
					emailStatusText +="This message was sent with Low importance.";
				}

				if (!emailStatusText.equals(""))
				{
					emailStatusPanel.setVisible(true);
					emailStatusLabel.setBackground(new Color(192,192,192));
					emailStatusDetails.setBackground(new Color(192,192,192));
					emailStatusLabel.setIcon(Images.infoIcon);
					emailStatusDetails.setText("<html><head></head><body bgcolor=\"#C0C0C0\"><font face=\"System\" size=\"2\">"+emailStatusText+"</font></body></html>");
				}
				else
					emailStatusPanel.setVisible(false);

				String messageHeaderHTML = "     <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"> "
				+ "      <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">From:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">"+escapeHtml(fromList)+"</font></td></tr>"
				+ "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Sent:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">"+dateSent.getText()+"</font></td></tr>"
				+ "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">To:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">"+escapeHtml(toList)+"</font></td></tr>";
				// The CC row is added only when the list is non-empty after trimming.
				if (!ccList.equals(""))
					messageHeaderHTML += "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">CC:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">"+escapeHtml(ccList)+"</font></td></tr>";
				messageHeaderHTML += "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Subject:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">"+escapeHtml(subject)+"</font></td></tr>";
				if (attachments)
					messageHeaderHTML += "       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Attachments:&nbsp;</font></b></td><td>"+attachmentFiles+"</td></tr>";
				messageHeaderHTML += "     </table><hr>";

				// Replace the body content of the header pane's document with the new header table
				int from, to;
				// Keeps the pane's own html and head wrapper and swaps only the text between the
				// end of the opening body tag and the closing tag; e.g. in
				// "<html><body>old</body></html>", from is 12 and to is 15, so only "old" is
				// replaced.
				StringBuffer buf =new StringBuffer(emailHeader.getText());
				from = buf.indexOf("<body");
				if (from>= 0)
				{
					from = buf.indexOf(">",from);
					from++;
				}
				else
					from = 0;

				to = 0;
				to = buf.indexOf("</body");
				buf.replace(from,to,messageHeaderHTML);
				String emailMessageHeader = buf.toString();

				this.emailHeader.setText(emailMessageHeader);

				this.emailBody.setText(message);
				this.emailHeader.setVisible(true);
				this.emailBody.setVisible(true);
				setBorder(new CompoundBorder(new EmptyBorder(6,6,6,6),
					new LineBorder(Color.black)));
			}
			rs.close();
		}
		catch(SQLException ex)
		{
			// The message carries the SQL state in brackets and the vendor error code, so callers
			// see both without handling SQLException.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities so database values show as text
	 * instead of markup; e.g. "A & <B>" becomes "A &amp; &lt;B&gt;". The argument must not be
	 * null, which readEmail ensures by normalising the columns first.
	 */
	private static String escapeHtml(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c == '\'') sb.append("&#39;");
			else sb.append(c);
		}
		return sb.toString();
	}

    public void hyperlinkUpdate(HyperlinkEvent le)
    {
        // Only clicks act; entering or leaving a link does nothing.
        if (le.getEventType()==HyperlinkEvent.EventType.ACTIVATED)
        {
            // The scheme is looked for anywhere in the link text, and web links are checked before
            // file links.
            if (le.getDescription().indexOf("http:")!=-1)
            {
								try
								{
									Desktop.browse(new URL(le.getDescription()));
								}
								catch(Exception ex)
								{
									JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
								}
            }
            else if (le.getDescription().indexOf("file:")!=-1)
            {
								try
								{
									// Drops the five characters of "file:" so that the rest is the
									// path written into the link in readEmail.
									Desktop.open(new File(le.getDescription().substring(5)));
								}
								catch(Exception ex)
								{
									JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
								}
            }
            else
            {
				// Any other link, e.g. a relative one, opens in a DisplayHTMLPage window.
				new DisplayHTMLPage(Params.frame,le.getDescription());
            }
        }
    }
}
