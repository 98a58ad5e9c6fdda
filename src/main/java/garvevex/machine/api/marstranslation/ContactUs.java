/*
 * The reply of the contact form endpoint, holding only its status string.
 */
package garvevex.machine.api.marstranslation;

public class ContactUs {
    public String status;
}
