package com.lanlazo.misnap.params;

/**
 * Stand-in for the capture SDK's document type (not part of this source): the type named by the
 * settings' "MiSnapDocumentType".
 */
public class DocType {
    private final String name;

    public DocType(String name) {
        this.name = name;
    }

    public boolean isPDF417() {
        return "PDF417".equals(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
