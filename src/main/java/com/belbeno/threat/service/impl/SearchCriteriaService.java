/*
 * Builds reusable asset search requests that select Windows assets by operating system product
 * name. Three fixed name lists are filled once in the static block: desktop, server, and their
 * concatenation. Each public method creates a new request from two criteria. The first matches the
 * OS product attribute against one of those lists using STARTS_WITH_IGNORE_CASE. The second
 * requires an OS certainty value above 0.99. Each call returns new request and criteria objects,
 * and only the unmodifiable name lists are shared between them.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.asset.model.AssetElementAttributeMeta;
import com.belbeno.asset.model.AssetElementTypeName;
import com.belbeno.asset.search.AssetElementSearchCriteria;
import com.belbeno.asset.search.BooleanExpressionType;
import com.belbeno.asset.search.LogicOperation;
import com.belbeno.asset.service.AssetSearchRequest;
import com.belbeno.entity.model.AttributeValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Provides a Set of oft used asset search criteria for Windows assets.
 *
 */
@Service
public class SearchCriteriaService {

	/**
	 * These initializers run before the static block below, which then replaces each field with an
	 * unmodifiable list.
	 */
	private static List<String> WIN_DESKTOP_CRITERIA = new ArrayList<String>();
	private static List<String> WIN_SERVER_CRITERIA = new ArrayList<String>();
	private static List<String> WIN_ASSET_CRITERIA = new ArrayList<String>();
	
	static {
		// The desktop entries are not prefixes of any server entry, so a prefix test keeps the
		// desktop and server lists apart: no entry in one list is a prefix of an entry in the
		// other.
		List<String> crit = new ArrayList<String>(4);
		crit.add("Windows 7");
		crit.add("Windows 8");
		crit.add("Windows XP");
		crit.add("Windows Vista");
		WIN_DESKTOP_CRITERIA = Collections.unmodifiableList(crit);
		
		crit = new ArrayList<String>(3);
		crit.add("Windows Server 2003");
		crit.add("Windows Server 2008");
		crit.add("Windows Server 2012");
		WIN_SERVER_CRITERIA = Collections.unmodifiableList(crit);
		
		// Desktop names come first, then server names, giving 4 + 3 = 7 entries to match the sized
		// capacity.
		crit = new ArrayList<String>(7);
		crit.addAll(WIN_DESKTOP_CRITERIA);
		crit.addAll(WIN_SERVER_CRITERIA);
		WIN_ASSET_CRITERIA = Collections.unmodifiableList(crit);
	}
	
	
	/**
	 * Matches both desktop and server product names through the combined seven-entry list, plus
	 * the certainty criterion.
	 */
	public AssetSearchRequest getBaseWindowsAssetSearch() {
		AssetSearchRequest searchRequest = new AssetSearchRequest();
		searchRequest.addAssetElementSearchCriteria(getWindowsSearchCriteria());
		searchRequest.addAssetElementSearchCriteria(getOsCertaintySearchCriteria());
		return searchRequest;
	}
	
	public AssetSearchRequest getBaseWindowsDesktopAssetSearch() {
		AssetSearchRequest searchRequest = new AssetSearchRequest();
		searchRequest.addAssetElementSearchCriteria(getWindowsDesktopSearchCriteria());
		searchRequest.addAssetElementSearchCriteria(getOsCertaintySearchCriteria());
		return searchRequest;
	}
	
	public AssetSearchRequest getBaseWindowsServerAssetSearch() {
		AssetSearchRequest searchRequest = new AssetSearchRequest();
		searchRequest.addAssetElementSearchCriteria(getWindowsServerSearchCriteria());
		searchRequest.addAssetElementSearchCriteria(getOsCertaintySearchCriteria());
		return searchRequest;
	}
	
	/**
	 * Same shape as the server and combined criteria. Only the value list differs, so a change to
	 * one of these three methods usually belongs in all three.
	 */
	private AssetElementSearchCriteria getWindowsDesktopSearchCriteria() {
		return new AssetElementSearchCriteria(
				AssetElementTypeName.OS.getName(),
				AssetElementAttributeMeta.PRODUCT.getName(), 
				AttributeValueType.STRING, 
				LogicOperation.AND, 
				LogicOperation.OR, 
				BooleanExpressionType.STARTS_WITH_IGNORE_CASE, 
				WIN_DESKTOP_CRITERIA
			);
	}
		
	private AssetElementSearchCriteria getWindowsServerSearchCriteria() {
		return new AssetElementSearchCriteria(
				AssetElementTypeName.OS.getName(),
				AssetElementAttributeMeta.PRODUCT.getName(), 
				AttributeValueType.STRING, 
				LogicOperation.AND, 
				LogicOperation.OR, 
				BooleanExpressionType.STARTS_WITH_IGNORE_CASE, 
				WIN_SERVER_CRITERIA
			);
	}
	
	/**
	 * @return the Windows search criteria
	 */
	private AssetElementSearchCriteria getWindowsSearchCriteria() {
		return new AssetElementSearchCriteria(
				AssetElementTypeName.OS.getName(),
				AssetElementAttributeMeta.PRODUCT.getName(), 
				AttributeValueType.STRING, 
				LogicOperation.AND, 
				LogicOperation.OR, 
				BooleanExpressionType.STARTS_WITH_IGNORE_CASE, 
				WIN_ASSET_CRITERIA
			);
	}
	
	/**
	 * Uses the single-value constructor with one LogicOperation and a Double threshold, unlike the
	 * list-based product criteria. The 0.99 cutoff is strict, so a certainty of exactly 0.99 does
	 * not pass.
	 */
	private AssetElementSearchCriteria getOsCertaintySearchCriteria() {
		return new AssetElementSearchCriteria(
			AssetElementTypeName.OS.getName(),
			AssetElementAttributeMeta.CERTAINTY.getName(), 
			AttributeValueType.DOUBLE, 
			LogicOperation.AND, 
			BooleanExpressionType.GREATER_THAN, 
			Double.valueOf(0.99D));
	}
	
}
