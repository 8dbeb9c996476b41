/*
 * A serializable signature holding an id, its text and a list of email strings. Equality and
 * hashing depend only on id.
 */
package com.belrador.letterchat.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignatureModel implements Serializable {
    public long id;
    public String content;
    public List<String> emails = new ArrayList<>();

    public SignatureModel() {
    }

    public SignatureModel(long id, String content) {
        this.id = id;
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SignatureModel that = (SignatureModel) o;

        // Two signatures with the same id are equal even if content or emails differ.
        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves. For example, id 0x100000005 gives
        // 1 XOR 0x100000005, which casts to 4.
        return (int) (id ^ (id >>> 32));
    }
}
