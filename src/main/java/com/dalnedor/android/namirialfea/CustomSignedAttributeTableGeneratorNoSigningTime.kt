/*
 * Builds CMS signed attributes as the default generator does but drops the signing-time attribute,
 * so signatures made with it carry no signing time.
 */
package com.dalnedor.android.namirialfea

import java.util.Hashtable

import org.spongycastle.asn1.cms.AttributeTable
import org.spongycastle.asn1.cms.CMSAttributes
import org.spongycastle.cms.DefaultSignedAttributeTableGenerator

class CustomSignedAttributeTableGeneratorNoSigningTime(attributeTable: AttributeTable?) : DefaultSignedAttributeTableGenerator(attributeTable) {
    override fun createStandardAttributeTable(parameters: MutableMap<Any?, Any?>?): Hashtable<Any, Any> {
        val hashtable = super.createStandardAttributeTable(parameters);
        // Removing a key that is absent leaves the table unchanged.
        hashtable.remove(CMSAttributes.signingTime);

        return hashtable;
    }

}
