/*
 * Keeps an ordered list of reason maps and converts it to and from JSON with one shared Jackson
 * mapper. The string constructor and fromJsonString replace the list by parsing either a JSON
 * array of objects or a single object. addReasonData appends maps one at a time. toJsonString
 * writes back the shapes that fromJsonString accepts: no reasons as an empty string, one as a bare
 * object, several as an array.
 */
package com.belbeno.controls.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Data container for reason data maps
 */
public class ReasonData implements Iterable<Map<String, Object>> {
  
  public ReasonData() {}
  
  public ReasonData(String json) {
    fromJsonString(json);
  }
  
  /**
   * Null maps and maps equal to one already held are skipped. Equality comes from List.contains,
   * so it compares every key and value, and the check scans the whole list.
   */
  public final void addReasonData(Map<String, Object> reasonData) {
    if ((reasonData != null) &&
        (!m_reasons.contains(reasonData))) {
      m_reasons.add(reasonData);
    }
  }
  
  @Override
  public Iterator<Map<String, Object>> iterator() {
    return m_reasons.iterator();
  }

  /** Access the list of reasons as an immutable list
   * 
   * @return a list of reasons which cannot be modified directly
   */
  public List<Map<String, Object>> getReasons() {
    return Collections.unmodifiableList(m_reasons);
  }
  
  /** Replaces the reasons with those parsed from a JSON array, or from a single JSON object
   */
  public final void fromJsonString(String json) {
    // The old reasons are dropped first, so input that is null, empty or unparsable leaves the
    // object empty rather than unchanged.
    m_reasons.clear();
    if ((json != null) &&
        (!json.isEmpty())) {
      try {
        // The array form is tried first. Its elements are added without the duplicate check that
        // addReasonData applies.
        List<HashMap<String, Object>> reasons = ms_mapper.readValue(json, new TypeReference<ArrayList<HashMap<String, Object>>>() {});
        if (reasons != null) {
          m_reasons.addAll(reasons);
        }
      }
      catch (IOException ex) {
        // Text that is not an array is read as one object and added alone. If that also fails, the
        // error is logged and the list stays empty.
        try {
          Map<String, Object> reasonData = ms_mapper.readValue(json, new TypeReference<HashMap<String, Object>>() {});
          if (reasonData != null) {
            addReasonData(reasonData);
          }
        }
        catch (IOException ex2) {
          ms_logger.error("Problem marshaling JSON to reason data: " + json, ex2);
        }
      }
    }
  }
  
  /** Writes a single reason as a JSON object, several as a sorted JSON array
   */
  public final String toJsonString() {
    String json = "";
    if (!m_reasons.isEmpty()) {
      try {
        if (m_reasons.size() == 1) {
          json = ms_mapper.writeValueAsString(m_reasons.get(0));
        }
        else {
          // Several reasons are ordered by comparing their own JSON text, so the output does not
          // depend on the order they were added in. The sort reorders m_reasons in place. A map
          // that fails to serialize compares as equal.
          Collections.sort(m_reasons, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> cs1, Map<String, Object> cs2) {
              try {
                return ms_mapper.writeValueAsString(cs1).compareTo(ms_mapper.writeValueAsString(cs2));
              }
              catch (JsonProcessingException ex) {
                ms_logger.error("Problem sorting reason data list for JSON");
              }
              return 0;
            }
          });
          json = ms_mapper.writeValueAsString(m_reasons);
        }
      }
      catch (JsonProcessingException ex) {
        ms_logger.error("Problem marshaling reason data list to JSON");
      }
    }
    return json;
  }
  
  private static final Logger ms_logger = LoggerFactory.getLogger("com.belbeno.threat.service");
  private static final ObjectMapper ms_mapper = new ObjectMapper();
  private List<Map<String, Object>> m_reasons = new ArrayList<>();
}
