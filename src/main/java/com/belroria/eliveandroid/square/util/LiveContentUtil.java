/*
 * Combines a run of photo entries into one entity for display. It returns the run's first element
 * with its photo lists rebuilt, not a new object. Up to eight entries are all copied, while nine
 * or more are sampled down to nine through GetEvenNumber.getIndex.
 */
package com.belroria.eliveandroid.square.util;

import com.belroria.eliveandroid.square.entity.LiveContentEntity;

import java.util.ArrayList;
import java.util.List;

public class LiveContentUtil {
    public static LiveContentEntity getCaptureList(List<LiveContentEntity> entityList) {
        LiveContentEntity liveContentEntity;

        // Null or empty input returns null.
        if (entityList == null || (entityList != null && entityList.size() == 0)){
            return null;
        }else {
            liveContentEntity = new LiveContentEntity();
        }
        // The first element itself becomes the result, so its imgList, timgList and plist are
        // overwritten. Clearing the caller's list afterwards does not affect the returned object.
        liveContentEntity = entityList.get(0);
        // Sizes 1 to 8 copy every entry, the first one included, into the three lists, which stay
        // in matching order.
        if (entityList.size() > 0 && entityList.size() < 9) {
            LiveContentEntity.PhotoEntity photoEntity;
            List<LiveContentEntity.PhotoEntity> plist = new ArrayList<>();
            liveContentEntity.imgList = new ArrayList<>();
            liveContentEntity.timgList = new ArrayList<>();
            for (LiveContentEntity contentEntity : entityList) {
                photoEntity = new LiveContentEntity.PhotoEntity();
                photoEntity.t = contentEntity.t;
                photoEntity.tu = contentEntity.tu;
                photoEntity.u = contentEntity.u;
                plist.add(photoEntity);
                liveContentEntity.imgList.add(contentEntity.u);
                liveContentEntity.timgList.add(contentEntity.tu);
            }
            liveContentEntity.plist = plist;
        } else {
            // For nine or more entries, nine positions spread across the list are picked. With 20
            // entries, positions 0, 2, 3, 5, 8, 10, 13, 15 and 18 are used.
            int[] position = GetEvenNumber.getIndex(0, entityList.size());
            LiveContentEntity.PhotoEntity photoEntity;
            LiveContentEntity contentEntity;
            List<LiveContentEntity.PhotoEntity> plist = new ArrayList<>();
            liveContentEntity.imgList = new ArrayList<>();
            liveContentEntity.timgList = new ArrayList<>();
            for (int i = 0; i < position.length; i++) {
                contentEntity = entityList.get(position[i]);
                photoEntity = new LiveContentEntity.PhotoEntity();
                photoEntity.t = contentEntity.t;
                photoEntity.tu = contentEntity.tu;
                photoEntity.u = contentEntity.u;
                plist.add(photoEntity);
                liveContentEntity.imgList.add(contentEntity.u);
                liveContentEntity.timgList.add(contentEntity.tu);
            }
            liveContentEntity.plist = plist;
        }
        return liveContentEntity;
    }
}
