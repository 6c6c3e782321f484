package com.adventnet.zoho.search.util;

/**
 * Each attribute takes its value bits followed by one presence bit, starting at bit 0: DATATYPE
 * 0-7 with presence 8, INDEX_PREFERENCE 9-16 with 17, DOCVALUE_FOR_L9 18 with 19, FACET 20 with
 * 21, ANALYZER_TYPE 22-29 with 30.
 */
public class FieldAttributesBitPacker {

    private FieldAttributesBitPacker() { }
    // Define attributes as an enum

    public enum Attributes {
        /**
         * Declaration order is bit order; reordering or resizing constants changes the meaning of
         * ints already packed.
         */
        DATATYPE(8),            // 8 bits
        INDEX_PREFERENCE(8),    // 8 bits
        DOCVALUE_FOR_L9(1),     // 1 bit
        FACET(1),               // 1 bit
        ANALYZER_TYPE(8);       // 8 bits

        private int bits;

        Attributes(int bits) {
            this.bits = bits;
        }

        public int getBits() {
            return bits;
        }

        static {
            // Class initialisation fails if value bits plus presence bits exceed 32; the current
            // total is 31.
            int total = 0;
            for (Attributes attr : Attributes.values()) {
                total += attr.getBits() + 1; // Include presence bit
            }
            if (total > 32) {
                throw new RuntimeException("Total bits used by attributes (including presence bits) exceeds 32: " + total);
            }
        }
    }

    // Function to encode (pack attribute values into a single int)
    public static int encode(int dataType, int indexPref, int docValue, int facet, int analyzerType)throws Exception {
        // -1 marks an attribute absent, leaving both its value bits and presence bit clear. Any
        // other negative or oversized value throws. Example: dataType 3 with the rest -1 gives 3 |
        // 1<<8 = 259.
        int result = 0;
        int currentBit = 0;

        // Iterate through all attributes and bit positions
        for (Attributes attribute : Attributes.values()) {
            int bits = attribute.getBits();
            int presenceBitPos =currentBit + bits;

            // Determine the value based on the attribute
            int value = -1; // Default to "not present"
            switch (attribute) {
                case DATATYPE:
                    value = dataType;
                    break;
                case INDEX_PREFERENCE:
                    value = indexPref;
                    break;
                case DOCVALUE_FOR_L9:
                    value = docValue;
                    break;
                case FACET:
                    value = facet;
                    break;
                case ANALYZER_TYPE:
                    value = analyzerType;
                    break;
            }

            // Check if the attribute value is provided
            if (value != -1) {
                // Validate the value range for the attribute
                int maxValue = (1 << bits) - 1;
                if (value < 0 || value > maxValue) {
                    throw new Exception(String.format(
                            "Value for %s (%d) exceeds bit limit (%d bits, max %d)",
                            attribute.name(), value, bits, maxValue
                    ));
                }

                // Update the result with the attribute value
                int mask = (1 << bits) - 1; // Create a mask for the bit size
                result |= (value & mask) << currentBit;

                // Set the presence bit
                result |= (1 << presenceBitPos);
            }

            // Move to the next attribute (include both value bits and presence bit)
            currentBit += bits + 1;
        }

        return result;
    }

    // Function to decode (extract attribute values from a packed int)
    public static int[] decode(int packed) {
        // Values come back in enum order, with -1 where the presence bit is clear: decode(259)
        // gives [3, -1, -1, -1, -1], and decode(0) gives all -1.
        int[] decodedValues = new int[Attributes.values().length];
        int currentBit = 0;
        int i=0;
        // Iterate through all attributes and bit positions
        for (Attributes attribute : Attributes.values()) {
            int bits = attribute.getBits();
            int presenceBitPos = currentBit + bits;

            // Check the presence bit
            boolean isPresent = ((packed >> presenceBitPos) & 1) == 1;

            if (isPresent) {
                // Create a mask for the specific bit range
                int mask = (1 << bits) - 1;
                // The highest bit used is 30, so the sign bit is never set by encode and the shift
                // brings in no sign bits.
                decodedValues[i++] = (packed >> currentBit) & mask;
            } else {
                decodedValues[i++] = -1; // Attribute is not present
            }

            // Move to the next attribute (include both value bits and presence bit)
            currentBit += bits + 1;
        }

        return decodedValues;
    }


}
