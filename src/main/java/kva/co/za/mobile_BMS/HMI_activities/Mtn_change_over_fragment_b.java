/*
 * Declares an empty class with no fields or methods.
 */
package kva.co.za.mobile_BMS.HMI_activities;

public class Mtn_change_over_fragment_b {
}
