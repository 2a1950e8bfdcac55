/*
 * Opens a URL connection when constructed and wraps its input stream in a line reader, so the
 * connection is already requested before readPage runs. readPage then prints the body to standard
 * output one line at a time until the stream ends. main shows this with a fixed address and prints
 * any exception message.
 */
package com.welrira.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class WebLink{

	private URLConnection connection;
	private BufferedReader reader;

	WebLink(URL url) throws IOException{

	try{
		connection = url.openConnection();
		setupStreams();
	}
	catch(IOException ex){
		throw ex;
	}
	}

	WebLink(String url) throws IOException{

		try{
			connection = new URL(url).openConnection();
			setupStreams();
		}
		catch(IOException ex){
			throw ex;
		}

	}

	private void setupStreams() throws IOException{

		reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	}

	public void readPage() throws IOException{

		String str = "";
		do{
			str = reader.readLine();
			if(str != null)
				System.out.println(str);
		}

		while(str != null);

	}
	public static void main(String[] args){

		try{
			WebLink link = new WebLink("http://webhost.example/");
			link.readPage();
		}
		catch(Exception ex){
			System.out.println(ex.getMessage());
		}

	}
}
