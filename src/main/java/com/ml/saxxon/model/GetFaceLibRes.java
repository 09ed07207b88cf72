/*
 * Has only getters, so its fields are filled by parsing a reply; the entries are untyped Objects,
 * the same element type FaceLibList caches.
 */
package com.ml.saxxon.model;

import java.util.List;

/**
 * Reply to GetFaceLib: the face library's entries.
 */
public class GetFaceLibRes {

    private BodyBean Body;

    public BodyBean getBody() {
        return Body;
    }

    public static class BodyBean {
        private List<Object> EngineItems;

        public List<Object> getEngineItems() {
            return EngineItems;
        }
    }
}
