package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;

import java.io.OutputStream;
import java.util.Calendar;

/**
 * provides business logic for communication between PC and monitor
 */
public class MonitorCommand {

  public static final byte SENSOR =
      Integer.valueOf("AA", 16).byteValue();
  public static final byte BASE =
                Integer.valueOf("55", 16).byteValue();
  public static final byte START_DATA_LOGGING =
                Integer.valueOf("1B", 16).byteValue();
  public static final byte STOP_DATA_LOGGING =
                Integer.valueOf("1C", 16).byteValue();
  public static final byte DATA_REPORT =
                Integer.valueOf("10", 16).byteValue();
  public static final byte DATA_DOWNLOAD =
                Integer.valueOf("11", 16).byteValue();
  public static final byte SENSOR_PARAMETERS_DOWNLOAD = 0x27;
  public static final byte SENSOR_PARAMETERS_UPLOAD = 0x28;
  public static final byte PARAMETERS_DOWNLOAD =
                Integer.valueOf("18", 16).byteValue();
  public static final byte PARAMETERS_STRING =
                Integer.valueOf("30", 16).byteValue();
  public static final byte PARAMETERS_UPLOAD =
                Integer.valueOf("19", 16).byteValue();
  public static final byte DATA_RECEIVE_ACK =
                Integer.valueOf("0D", 16).byteValue();
  public static final byte LOGGING_INFO =
                Integer.valueOf("29", 16).byteValue();
  public static final byte DOWNLOAD_DATA_RECEIVE_ACK =
                Integer.valueOf("21", 16).byteValue();
  public static final byte UPDATE_TIMESTAMP =
                Integer.valueOf("20", 16).byteValue();
  public static final byte BASE_R_REPORT =
                Integer.valueOf("0E", 16).byteValue();
  public static final byte OZONE_R_REPORT =
                Integer.valueOf("0F", 16).byteValue();
  public static final byte HEATER_VOLT_CURRENT =
               Integer.valueOf("1A", 16).byteValue();
  public static final byte WORKING_MODE_STATUS =
               Integer.valueOf("00", 16).byteValue();//command for mode
  public static final byte MONITOR_INFO = Integer.valueOf("FA", 16).byteValue();
  public static final byte SENSOR_VERSION = Integer.valueOf("FB", 16).byteValue();
  public static final byte SENSOR_FACTORS = Integer.valueOf("F8", 16).byteValue();
  public static final byte SENSOR_PROPERTIES = Integer.valueOf("F9", 16).byteValue();
  public static final byte SENSOR_FACTOR_REQUEST =
               Integer.valueOf("2A", 16).byteValue();
  public static final byte UPDATE_SENSOR_HEAD =
               Integer.valueOf("23", 16).byteValue();
  public static final byte CLEAR_LOGGED_DATA = 0x14;

  /**
   * Field selectors for getFieldValue. These are not bit positions.
   */
  public static final int YEAR = 5;
  public static final int MONTH = 4;
  public static final int DAY = 3;
  public static final int HOURS = 2;
  public static final int MINUTES = 1;
  public static final int SECONDS = 0;

  /**
   * sends the command
   * @param command byte
   * @param out OutputStream
   */
  public static void sendCommand(byte command, OutputStream out) throws Exception {
    // A command frame is BASE, the command byte, a mode byte of 0 and the checksum. Flushing
    // before writing sends out anything already buffered ahead of these four bytes.
    byte[] cmd = new byte[4];
    cmd[0] = BASE;
    cmd[1] = command;
    cmd[2] = WORKING_MODE_STATUS;
    cmd[3] = getCheckSum(cmd);
    AeroqualMainFrame.logger.info("Send Command: " + convertToHexString(cmd, 4));
    out.flush();
    out.write(cmd);
    out.flush();
  }

  /**
   * sends the command for begins to log the data into monitor's memory
   * @param out OutputStream
   */
  public static void sendStartDataLoggingCMD(OutputStream out) throws Exception {
       byte[] cmd = new byte[4];
       cmd[0] = BASE;
       cmd[1] = START_DATA_LOGGING;
       cmd[3] = getCheckSum(cmd);
       out.flush();
       out.write(cmd);
       out.flush();
  }

  /**
   * prepares the command of STOP_DATA_LOGGING
   * @param out OutputStream
   */
  public static void sendStopDataLoggingCMD(OutputStream out) throws Exception{
    byte[] cmd = new byte[4];
    cmd[0] = BASE;
    cmd[1] = STOP_DATA_LOGGING;
    cmd[3] = getCheckSum(cmd);
    out.flush();
    out.write(cmd);
    out.flush();
  }

  /**
   * @return byte[] that prepared for sending
   */
  public static byte[] getReceiveAckCmd() {
    byte[] received = new byte[4];
    received[0] = BASE;
    received[1] = DATA_RECEIVE_ACK;
    received[2] = 0;
    received[3] = getCheckSum(received);
    return received;
  }

  /**
   * @return DOWNLOAD_DATA_RECEIVE_ACK command prepared for sending
   */
  public static byte[] getDownloadReceiveAckCmd() {
     byte[] received = new byte[4];
     received[0] = BASE;
     received[1] = DOWNLOAD_DATA_RECEIVE_ACK;
     received[2] = 0;
     received[3] = getCheckSum(received);
     return received;
   }

   /**
    * @return PARAMETERS_UPLOAD command prepared for sending
    */
   public static byte[] getUploadParamCmd() {
     byte[] received = new byte[4];
     received[0] = BASE;
     received[1] = PARAMETERS_UPLOAD;
     received[2] = 0;
     received[3] = getCheckSum(received);
     return received;
   }

  /**
   * calculate the checksum for the buffer, leaving out the last byte which
   * is the checksum slot
   * @param buffer byte[]
   * @return byte
   */
  public static byte getCheckSum(byte[] buffer) {
    // The checksum is the negated sum of every byte except the last, so the whole frame adds up to
    // 0 mod 256. For example, BASE 0x55 + DATA_REPORT 0x10 + 0x00 = 0x65 gives a checksum of 0x9B.
    byte sum = 0;
    for(int i=0; i < buffer.length - 1; i++)
       sum += buffer[i];
    return (byte)(sum * -1);
  }

  /**
   * checks the checksum valus of the buffer
   * must use with checksum field
   * @param buffer byte[]
   * @return boolean
   */
  public static boolean checkSumCorrect(byte[] buffer) {
    // Correct only when the buffer includes its checksum byte; the byte sum then wraps to exactly
    // 0.
    byte sum = 0;
    for(int i=0; i < buffer.length; i++)
       sum += buffer[i];
    if(sum == 0)
      return true;
    else
      return false;
  }

  public static byte[] toByteArray(float value) {
      byte[] result = new byte[4];
      int intBits = Float.floatToIntBits(value);
      for (int i = 0; i < 4; i++) {
          result[i] = (byte) (intBits & 0xff);
          intBits >>= 8;
      }
      return result;
  }

  /**
   *
   * @param value int
   * @return byte[]
   */
  public static byte[] toByteArray(int value) {
      byte[] result = new byte[4];
      for (int i = 0; i < 4; i++) {
          // Least significant byte first, to match the byte order convertToValue reads.
          result[i] = (byte) (value & 0xff);
          value >>= 8;
      }
      convertToHexString(result, 4);
      return result;
  }

  /**
   * @param value short
   * @return byte[]
   */
  public static byte[] toByteArray(short value) {
      byte[] result = new byte[2];
      for (int i = 0; i < 2; i++) {
          result[i] = (byte) (value & 0xff);
          value >>= 8;
      }
      convertToHexString(result, 2);
      return result;
  }

  /*Monitor TimeStamp convert*/
  public static byte[] toByteArray(Calendar value) {
    byte[] result = new byte[4];
    int year = value.get(Calendar.YEAR) - 2000;
    int month = value.get(Calendar.MONTH) + 1;
    int date = value.get(Calendar.DATE);
    int hour = value.get(Calendar.HOUR_OF_DAY);
    int minutes = value.get(Calendar.MINUTE);
    int seconds = value.get(Calendar.SECOND);

    // Packs the time into 32 bits: year-2000 in bits 26-31, month in 22-25, day in 17-22, hour in
    // 12-16, minute in 6-11 and second in 0-5. getFieldValue reads back the same layout, so the
    // two must change together. A year offset above 63 does not fit in 6 bits.
    year <<= 4;
    year |= month;
    year <<= 5;
    year |= date;
    year <<= 5;
    year |= hour;
    year <<= 6;
    year |= minutes;
    year <<= 6;
    year |= seconds;
    result = toByteArray(year);
    return result;
  }

  /**
   * sends the current time to the monitor
   */
  public static void updateMonitorTimeStamp(OutputStream out) {
     byte[] cmd = new byte[4];
     cmd[0] = BASE;
     cmd[1] = UPDATE_TIMESTAMP;
     cmd[3] = getCheckSum(cmd);

     // The time follows as its own 6-byte frame: BASE, the four packed time bytes least
     // significant first, then its checksum.
     byte[] time = new byte[6];
     time[0] = BASE;
     byte[] calend = toByteArray(Calendar.getInstance());
     for (int i = 0; i < 4; i++) {
       time[1+i] = calend[i];
      }
     time[5] = getCheckSum(time);
     try {
       out.flush();
       out.write(cmd);
       out.flush();
       out.write(time);
       out.flush();
     }
     catch(Exception ioe) {
       AeroqualMainFrame.logger.error(ioe.getMessage());
     }
  }

  /**
   * converts the little-endian bytes after start up to end into a float
   * @param buffer byte[]: returned from sensor
   * @param start byte[] start position
   * @param end byte[] end position
   * @return float
   */
  public static float convertToValue(byte[] buffer, int start, int end)
      throws NumberFormatException {

    int temp = 0;
    int temp2 = 0;
    // Reads bytes start+1 through end with end as the most significant, so a float needs end =
    // start + 4. Byte start itself is not read.
    for (int i = end; i > start; i--) {
      temp <<= 8;
      temp2 = buffer[i];
      temp2 &= 0xff;
      temp |= temp2;
    }
    float hexValue = Float.intBitsToFloat(temp);
    AeroqualMainFrame.logger.info("The value: " + hexValue);
    return hexValue;
  }

  /**
   * Field codes are the YEAR..SECONDS constants of this class, not Calendar fields. Any other code
   * returns 0.
   */
  public static int getFieldValue(long date, int field) {
    switch(field) {
        case YEAR: return getValue(date, 26, 32);
        case MONTH: return getValue(date, 22, 26);
        case DAY: return getValue(date, 17, 22);
        case HOURS: return getValue(date, 12, 17);
        case MINUTES: return getValue(date, 6,12);
        case SECONDS: return getValue(date, 0,6);
    }
    return 0;
  }

  private static int getValue(long date, int startBit, int endBit) {
      date >>= startBit;
      date &= getMaskValue(startBit, endBit);
      return (int)date;
  }

  /**
   * bit mask for a field 4 to 6 bits wide, 0 for other widths
   * @param start int
   * @param end int
   * @return int
   */
  private static int getMaskValue(int start, int end) {
    // The field width picks the mask, for example 6 bits gives 0x3F. Other widths give 0, so that
    // field reads as 0.
    switch(end - start) {
      case 4:
         return 0x0F;
      case 5:
         return 0x1F;
      case 6:
         return 0x3F;
      default:
         return 0;
    }
  }

  /**
   * convert a byte array value into integer value
   * @param value byte[]
   * @return int
   */
  public static int byteArrayToIntValue(byte[] value, int start) {
    int result =0;
    // The high byte keeps its sign, so the result is a signed 16-bit value from -32768 to 32767.
    result = value[start+1];
    result <<= 8;
    result |= (value[start] & 0xFF);
    return result;
  }

  public static byte[] toByteArray(long value) {
      byte[] result = new byte[8];
      for (int i = 0; i < 8; i++) {
          result[i] = (byte) (value & 0xff);
          value >>= 8;
      }
      convertToHexString(result, 8);
      return result;
  }

  /**
   * print out the string of the hex: 0x XX XX...
   * @param buffer byte[]
   * @return String
   */
  public static String convertToHexString(byte[] buffer, int length) {
    String hexs = "0x";
    for(int j=0; j < length; j++) {
       hexs += (" " + convertToHexString(buffer[j]));
    }
    return hexs;
  }

  /**
   * print out the string without blank
   * @param buffer byte[]
   * @param length int
   * @return String
   */
  public static String convertToHexStringNoBlank(byte[] buffer, int length) {
    String hexs = "";
    for(int j=0; j < length; j++)
       hexs += convertToHexString(buffer[j]);
    return hexs;
  }

  public static String convertToHexString(byte buffer) {
    int temp = 0;
    temp = buffer;
    // Masking to 0-255 stops a negative byte from printing as a sign-extended ffffff..; for
    // example (byte)0x9B becomes "9B". Single digits are padded to two.
    temp &= 0xff;
    String hex = Integer.toHexString(temp).toUpperCase();
    if(hex.length() == 1)
      hex = "0" + hex;
    return hex;
  }

  /**
   * convert temperature from celcius to Fahrenheit
   * @param tempC float
   * @return float
   */
  public static float tempCToF(float tempC) {
    // For example, 25 C gives 77 F.
    return tempC * 9.0f / 5.0f + 32.0f;
  }
}
