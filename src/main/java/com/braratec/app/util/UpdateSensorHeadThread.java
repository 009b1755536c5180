package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.rs232.CommPortCreator;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

/**
 *     This class is implemented for sending update sensor head command to monitor based on
 * current sensor head which stores in AeroqualMainFrame. It waits for a reply of exactly
 * four bytes starting with the sensor byte.
 *     First send out command is sensor command, second is sensor data, sensor data has following
 * format: Byte 2 is sensor name length, Byte 3 - 9 is name byte array, Byte 10 - 13 is sensor
 * factor float array, Byte 15 is the checksum.
 */

 class UpdateSensorHeadThread extends Thread {
    private CommPortCreator commPort;
    private SensorNamePanel parent;
   
    public UpdateSensorHeadThread(SensorNamePanel parent,CommPortCreator commPort){
       this.parent = parent;
       this.commPort = commPort;
    }
    public void run() {

   try{
    commPort.hangOnReceiver();
    InputStream inputStream = commPort.getInputStream();
    OutputStream outputStream = commPort.getOutputStream();

    inputStream.skip(inputStream.available());
	
	//start send sensor command
    byte[] command = new byte[4];
    command[0] = MonitorCommand.BASE;	
	command[1] = MonitorCommand.UPDATE_SENSOR_HEAD;	
    // Byte 2 stays 0. The checksum is placed in the last byte of the 4-byte command.
    command[3] = MonitorCommand.getCheckSum(command);	
         
    //start send sensor data
	byte[] snsDataArray = new byte[16];
    snsDataArray[0] = MonitorCommand.BASE;
    snsDataArray[1] = MonitorCommand.UPDATE_SENSOR_HEAD;
	String headName = AeroqualMainFrame.SensorHead.getHeadName().trim();
	// Byte 2 holds the trimmed name length.
	snsDataArray[2] = (byte)headName.length();	
    byte[] nameByteArray = headName.getBytes();
  	
	// The name area is always 7 bytes. Shorter names are padded with spaces (0x20), and longer
	// names are cut to 7 bytes.
	for(int i = 0; i< 7; i++){           
         if(i < nameByteArray.length)
			snsDataArray[3+i] = nameByteArray[i];//byte 3 - 9  
		 else 
		   snsDataArray[3+i] = (byte)0x20;	 
        
    }    
    // Only the first sensor's factor is sent, in bytes 10 to 13. Byte 14 stays 0.
    float factor = AeroqualMainFrame.SensorHead.getSensor(0).getConvertFactor();  
    byte[] factorByteArray = MonitorCommand.toByteArray(factor);
    for(int i = 0; i< 4; i++)
	    snsDataArray[10+i] = factorByteArray[i];
    // The checksum goes in byte 15, after every other byte is filled.
    snsDataArray[16-1] 
					 = MonitorCommand.getCheckSum(snsDataArray);
    //send out command and data at the end. 				 
	 outputStream.flush();
     outputStream.write(command);
	 outputStream.flush();
     outputStream.write(snsDataArray);
     outputStream.flush();
     
     int waitCount = 0; 
     // Polls every 100 ms. After more than 5 empty polls, about 600 ms, it reports no monitor.
     while(true){
	    
	    if(inputStream.available() != 0){
	       byte[] reply = new byte[4];
		   int send = 0;
		   int receive = 0;
		   boolean refreshed = false;
		   
		  // Makes up to 5 passes, 50 ms apart, looking for a reply that starts with the SENSOR
		  // byte.
		  while(send < 5){
		       while(inputStream.available() > 0){
                 receive = inputStream.read(reply,0,1);
	             // Any byte other than SENSOR is discarded and logged, which resynchronises on the
	             // next reply start.
	             if(reply[0] == MonitorCommand.SENSOR){
                    // After the SENSOR byte, reads the remaining 3 bytes as they arrive, for up to
                    // 10 polls 50 ms apart. Only the first byte and the length are checked.
                    int wait = 0;
                    while(receive < reply.length && wait++ < 10){
                        //try to read remaining bytes
                        if(inputStream.available() > 0)
                            receive += inputStream.read(reply,receive,(reply.length - receive));
    	                try{
                          Thread.sleep(50);
                        } catch(Exception e){}   	               
                     }
			        //read whole correct sensor command
			        if(receive == reply.length) {
					        refreshed = true;
						    break;
					}    	 
                }	            
	            else AeroqualMainFrame.logger.info("Communication not synchronised...");
             }
			if(refreshed) break;
			send++;
			try{
               Thread.sleep(50);
            } catch(Exception e){}
		}
		
		if(refreshed){ 
		 parent.updateSucess();
         JOptionPane.showMessageDialog(parent,"Sensor head update successful!");	  
		 AeroqualMainFrame.logger.info("Sensor head update successful!");	 
		   
		 } else{
		    JOptionPane.showMessageDialog(parent,"Sensor update failed. Please try later");
			AeroqualMainFrame.logger.info("Sensor update failed. Please try later");
			// updateSucess is called on every outcome, including failure and timeout.
			parent.updateSucess();
		 }
		 // Ends after handling one reply, whatever the result.
		 break;			   
	   } else{
		  try{
            Thread.sleep(100);
          } catch(Exception e){}
	      if(++waitCount > 5){ 
           JOptionPane.showMessageDialog(parent,"Monitor not connected, please check connection!");	  
		   AeroqualMainFrame.logger.info("Monitor not connected, please check connection!");	 		   
	       parent.updateSucess();
	       break;
     	 }     
	   }
	 }//end while loop 
   }catch(Exception ex){
      AeroqualMainFrame.logger.error(ex.getMessage());
      JOptionPane.showMessageDialog(parent,"Sensor update failed. Please try later");
      parent.updateSucess();
    }
    // The receiver paused above is resumed while logging runs, on every outcome.
    if (AeroqualMainFrame.isDataLoggingStarted()) {
      commPort.contReceiver();
    }
 }
 
 
}//end class UpdateSensorHeadThread
