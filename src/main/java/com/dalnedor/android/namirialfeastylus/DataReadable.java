/*
 * Contract for classes ObjectGraphReader creates with a no-argument constructor and then fills by
 * calling readFrom.
 */
package com.dalnedor.android.namirialfeastylus;

import java.io.IOException;

public interface DataReadable {
    void readFrom(ObjectGraphReader reader) throws IOException;
}
