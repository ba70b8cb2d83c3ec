/*
 * Base holder for the settings of one signature: where it goes on the page, a description, the
 * contact, reason and location labels, the signing and issuing-brand certificates, and a callback.
 * Subclasses read the protected fields directly; the setters only store values.
 */
package com.dalnedor.android.namirialfea;

/**
 * Signature config class
 */
@SuppressWarnings("unused")
abstract class SignatureConfig
{
    protected DeviceInfo rect;
    protected String description;
    /**
     * Placeholder labels kept until setLabels replaces them.
     */
    protected SignatureLabels labels = new SignatureLabels("ContactInfo", "Reason", "Location");
    protected CertificateInfo certificate;
    protected CertificateInfo defaultCertificate = new CertificateInfo("".getBytes(), "");
    protected FCCallback callback;
    /** Certificate of the brand that issued the signing certificate. */
    protected CertificateInfo brandCertificate;

    public SignatureConfig()
    {
    }

    public final void setRect(float left, float top, float right, float bottom, int page, String field)
    {
        // The DeviceInfo is created on first use and then reused, so repeated calls overwrite the
        // same object.
        if (rect == null)
            rect = new DeviceInfo();

        // The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
        rect.left = (int) left;
        rect.top = (int) top;
        rect.right = (int) right;
        rect.bottom = (int) bottom;
        rect.page = page;
        rect.field = field;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setCertificate(CertificateInfo certificate)
    {
        this.certificate = certificate;
    }

    /**
     * Writes the same field as setCertificate; whichever of the two runs last wins.
     */
    public final void setSignatureCertificate(CertificateInfo certificate)
    {
        this.certificate = certificate;
    }

    public final void setLabels(String contactInfo, String reason, String location)
    {
        // Replaces the whole labels object, so a null argument clears that label instead of
        // keeping the old one.
        labels = new SignatureLabels(contactInfo, reason, location);
    }

    public final void setCallback(FCCallback callback)
    {
        this.callback = callback;
    }
}
