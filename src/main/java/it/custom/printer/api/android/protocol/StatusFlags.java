/*
 * Decodes a status reply from the printer into numbered boolean flags. parseStatus first checks
 * that the low four bits of byte 0 agree with the number of bytes received. It then walks bytes 1
 * to 6 in order, setting one flag per tested bit, and stops at whichever byte the reply ends on.
 * Flags are only ever set to true and never cleared, so reusing an instance keeps the true flags
 * of earlier replies.
 */
package it.custom.printer.api.android.protocol;

import it.custom.printer.api.android.CustomException;

public class StatusFlags {
    /**
     * Numbered in reply order: flag01 to flag07 come from byte 1, flag08 to flag13 from byte 2,
     * flag14 to flag21 from byte 3, flag22 to flag27 from byte 4, flag28 to flag35 from byte 5,
     * and flag36 to flag42 from byte 6.
     */
    public boolean flag01 = false;
    public boolean flag02 = false;
    public boolean flag03 = false;
    public boolean flag04 = false;
    public boolean flag05 = false;
    public boolean flag06 = false;
    public boolean flag07 = false;
    public boolean flag08 = false;
    public boolean flag09 = false;
    public boolean flag10 = false;
    public boolean flag11 = false;
    public boolean flag12 = false;
    public boolean flag13 = false;
    public boolean flag14 = false;
    public boolean flag15 = false;
    public boolean flag16 = false;
    public boolean flag17 = false;
    public boolean flag18 = false;
    public boolean flag19 = false;
    public boolean flag20 = false;
    public boolean flag21 = false;
    public boolean flag22 = false;
    public boolean flag23 = false;
    public boolean flag24 = false;
    public boolean flag25 = false;
    public boolean flag26 = false;
    public boolean flag27 = false;
    public boolean flag28 = false;
    public boolean flag29 = false;
    public boolean flag30 = false;
    public boolean flag31 = false;
    public boolean flag32 = false;
    public boolean flag33 = false;
    public boolean flag34 = false;
    public boolean flag35 = false;
    public boolean flag36 = false;
    public boolean flag37 = false;
    public boolean flag38 = false;
    public boolean flag39 = false;
    public boolean flag40 = false;
    public boolean flag41 = false;
    public boolean flag42 = false;

    /**
     * Features the drivers ask for by name (veriprint reader, void printer, 300 dpi head). The
     * reply bits that carry them are not known here, so they stay false unless a driver sets them.
     */
    public boolean veriprint = false;
    public boolean voidPrinter = false;
    public boolean highDpi = false;

    /**
     * numReceived must be at least 2 and no more than buf.length, or the copy below or the read of
     * data[1] throws ArrayIndexOutOfBoundsException.
     */
    public void parseStatus(byte[] buf, int numReceived) throws CustomException {
        int data[];
        data = new int[numReceived];
        // Widens every byte to the range 0 to 255 so the masks below test the raw bits.
        for (int i=0;i<data.length;i++) {
            data[i] = ByteUtils.toUnsigned(buf[i]);
        }
        int value = data[0];
        // Accepts a low nibble equal to numReceived or one less, with the high bits masked off.
        // For example, with 5 bytes received, 0x05, 0x04 or 0x15 passes and 0x03 throws
        // CustomException(4L). Because a nibble is at most 15, any reply longer than 16 bytes
        // always throws.
        int status = value & 0b0000_1111;
        if (status != numReceived && status != numReceived-1) {
            throw new CustomException(4L);
        }
        value = data[1];
        // Bits 0 to 6 of byte 1 map to flag01 through flag07; bit 7 is not read.
        if ((value & 0x01) != 0) { // bin 0000_0001
            flag01 = true;
        }
        if ((value & 0x02) != 0) { // bin 0000_0010
            flag02 = true;
        }
        if ((value & 0x04) != 0) { // bin 0000_0100
            flag03 = true;
        }
        if ((value & 0x08) != 0) { //bin 0000_1000
            flag04 = true;
        }
        if ((value & 0x10) != 0) {  //bin 0001_0000
            flag05 = true;
        }
        if ((value & 0x20) != 0) {  // bin 0010_0000
            flag06 = true;
        }
        if ((value & 0x40) != 0) {   // bin 0100_0000
            flag07 = true;
        }

        // A two-byte reply ends here, leaving flag08 onward untouched.
        if (numReceived<3)
            return;

        value = data[2];
        // Only bits 0 to 5 of byte 2 are read; e.g. 0x21 sets flag08 and flag13.
        if ((value & 0x01) != 0) { // bin 0000_0001
            flag08 = true;
        }
        if ((value & 0x02) != 0) { // bin 0000_0010
            flag09 = true;
        }
        if ((value & 0x04) != 0) { // bin 0000_0100
            flag10 = true;
        }
        if ((value & 0x08) != 0) { //bin 0000_1000
            flag11 = true;
        }
        if ((value & 0x10) != 0) {  //bin 0001_0000
            flag12 = true;
        }
        if ((value & 0x20) != 0) {  // bin 0010_0000
            flag13 = true;
        }


        if (numReceived<4)
            return;

        value = data[3];
        // All eight bits of byte 3 are used, so 0x80 sets flag21.
        if ((value & 0x01) != 0) { // bin 0000_0001
            flag14 = true;
        }
        if ((value & 0x02) != 0) { // bin 0000_0010
            flag15 = true;
        }
        if ((value & 0x04) != 0) { // bin 0000_0100
            flag16 = true;
        }
        if ((value & 0x08) != 0) { //bin 0000_1000
            flag17 = true;
        }
        if ((value & 0x10) != 0) {  //bin 0001_0000
            flag18 = true;
        }
        if ((value & 0x20) != 0) {  // bin 0010_0000
            flag19 = true;
        }
        if ((value & 0x40) != 0) {   // bin 0100_0000
            flag20 = true;
        }
        if ((value & 0x80) != 0) {   // bin 1000_0000
            flag21 = true;
        }


        if (numReceived<5)
            return;

        value = data[4];
        // Byte 4 uses bits 0 to 5, as byte 2 does.
        if ((value & 0x01) != 0) { // bin 0000_0001
            flag22 = true;
        }
        if ((value & 0x02) != 0) { // bin 0000_0010
            flag23 = true;
        }
        if ((value & 0x04) != 0) { // bin 0000_0100
            flag24 = true;
        }
        if ((value & 0x08) != 0) { //bin 0000_1000
            flag25 = true;
        }
        if ((value & 0x10) != 0) {  //bin 0001_0000
            flag26 = true;
        }
        if ((value & 0x20) != 0) {  // bin 0010_0000
            flag27 = true;
        }


        if (numReceived<6)
            return;

        value = data[5];
        // Byte 5 uses all eight bits, for flag28 through flag35.
        if ((value & 0x01) != 0) { // bin 0000_0001
            flag28 = true;
        }
        if ((value & 0x02) != 0) { // bin 0000_0010
            flag29 = true;
        }
        if ((value & 0x04) != 0) { // bin 0000_0100
            flag30 = true;
        }
        if ((value & 0x08) != 0) { //bin 0000_1000
            flag31 = true;
        }
        if ((value & 0x10) != 0) {  //bin 0001_0000
            flag32 = true;
        }
        if ((value & 0x20) != 0) {  // bin 0010_0000
            flag33 = true;
        }
        if ((value & 0x40) != 0) {   // bin 0100_0000
            flag34 = true;
        }
        if ((value & 0x80) != 0) {   // bin 1000_0000
            flag35 = true;
        }


        if (numReceived<7)
            return;

        // Byte 6 is the last one read: bits 0 to 6 give flag36 through flag42, and any later bytes
        // are ignored.
        value = data[6];
        if ((value & 0x01) != 0) { // bin 0000_0001
            flag36 = true;
        }
        if ((value & 0x02) != 0) { // bin 0000_0010
            flag37 = true;
        }
        if ((value & 0x04) != 0) { // bin 0000_0100
            flag38 = true;
        }
        if ((value & 0x08) != 0) { //bin 0000_1000
            flag39 = true;
        }
        if ((value & 0x10) != 0) {  //bin 0001_0000
            flag40 = true;
        }
        if ((value & 0x20) != 0) {  // bin 0010_0000
            flag41 = true;
        }
        if ((value & 0x40) != 0) {   // bin 0100_0000
            flag42 = true;
        }

    }

}
