/*
 * Keeps UUID strings and display names for seven GATT characteristics, along with a static map
 * from UUID to name that lookup reads.
 */
package com.lorrarex.bleservice;

import java.util.HashMap;

/**
 * Maps GATT characteristic UUIDs to readable names.
 */
public class SampleGattAttributes {
    /**
     * Filled once in the static block with four entries: UART read, UART write, PWM and PIO
     * read-write. PIO direction, PIO state and AIO read are not mapped.
     */
    private static HashMap<String, String> attributes = new HashMap();

    public static String UART_READ = "UART_READ";
    public static String UART_READ_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String UART_WRITE = "UART_WRITE";
    public static String UART_WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static String PIO_READ_WRITE = "PIO_READ_WRITE";
    public static String PIO_READ_WRITE_UUID = "0000fffa-0000-1000-8000-00805f9b34fb";
    public static String PWM_READ_WRITE = "PWM_READ_WRITE";
    public static String PWM_READ_WRITE_UUID = "0000fffb-0000-1000-8000-00805f9b34fb";
    public static String PIO_DIRECTION = "PIO_DIRECTION";
    public static String PIO_DIRECTION_UUID = "0000fffc-0000-1000-8000-00805f9b34fb";
    public static String PIO_STATE = "PIO_STATE";
    public static String PIO_STATE_UUID = "0000fffd-0000-1000-8000-00805f9b34fb";
    public static String AIO_READ = "AIO_READ";
    public static String AIO_READ_UUID = "0000fffe-0000-1000-8000-00805f9b34fb";

    static {
        // Sample Characteristics.
        attributes.put(UART_READ_UUID, UART_READ);
        attributes.put(UART_WRITE_UUID, UART_WRITE);
        attributes.put(PWM_READ_WRITE_UUID, PWM_READ_WRITE);
        attributes.put(PIO_READ_WRITE_UUID, PIO_READ_WRITE);
    }

    /**
     * Matches the exact string, so an uppercase form of a UUID falls back to defaultName. Unmapped
     * UUIDs such as AIO_READ_UUID also return defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
