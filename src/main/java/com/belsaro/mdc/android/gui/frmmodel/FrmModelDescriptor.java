/*
 * Pairs a form identifier with an optional form instance. Equality and hash code use only the
 * identifier, so a new descriptor built from an identifier alone matches a stored one that already
 * holds a form.
 */
package com.belsaro.mdc.android.gui.frmmodel;

/**
 *
 *  Frame's descriptor
 */
class FrmModelDescriptor {

    private String identifier;
    private FrmModel frm;


    FrmModelDescriptor(String identifier) {
        this.identifier = identifier;
    }

    String getIdentifier() {
        return identifier;
    }

    FrmModel getFrm() {
        return frm;
    }

    void setFrm(FrmModel frm) {
        this.frm = frm;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FrmModelDescriptor that = (FrmModelDescriptor) o;

        // Two descriptors with null identifiers count as equal, and a null identifier hashes to 0.
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }
}
