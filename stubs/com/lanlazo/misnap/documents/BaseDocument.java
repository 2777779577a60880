package com.lanlazo.misnap.documents;

import java.io.Serializable;

/**
 * Stand-in for the capture SDK's extracted document data (not part of this source).
 */
public class BaseDocument implements Serializable {
}
