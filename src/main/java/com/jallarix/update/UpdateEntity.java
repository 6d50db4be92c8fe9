/*
 * Serializable holder for the result of a version-update check: four String fields, each read and
 * written through plain getters and setters with no validation, and all null until set.
 */
package com.jallarix.update;

import java.io.Serializable;

/**  
 *  
 * @ClassName: UpdateEntity  
 * @Description: 软件更新实体
 */
public class UpdateEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**   
	 * 是否有效版本
	 */ 
	private String is_new;
	
	/**   
	 * 版本号
	 */ 
	private String ver_upd;
	
	/**   
	 * 内容
	 */ 
	private String ver_rem;

	/**   
	 * 版本更新的 url
	 */  
	private String ver_url;


	public String getIs_new() {
		return is_new;
	}


	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}


	public String getVer_upd() {
		return ver_upd;
	}


	public void setVer_upd(String ver_upd) {
		this.ver_upd = ver_upd;
	}


	public String getVer_url() {
		return ver_url;
	}


	public void setVer_url(String ver_url) {
		this.ver_url = ver_url;
	}


	public String getVer_rem() {
		return ver_rem;
	}


	public void setVer_rem(String ver_rem) {
		this.ver_rem = ver_rem;
	}

}
