/*
 * Wraps a list of security control DTOs as one content property, which may be null.
 */
package com.belbeno.controls.dto;

import java.util.List;

public class SecurityControlsDto {

	public List<SecurityControlDto> getContent() {
		return content;
	}

	public void setContent(List<SecurityControlDto> content) {
		this.content = content;
	}
	
	private List<SecurityControlDto> content;
}
