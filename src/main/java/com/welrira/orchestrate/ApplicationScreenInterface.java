/*
 * Common screen operations; only save and delete may throw checked exceptions.
 */
package com.welrira.orchestrate;

interface ApplicationScreenInterface {

	void init();

	void clearFilter();

	void clear();

	void find();

	void add();

	void save() throws Exception;

	void delete() throws Exception;

	boolean modified();
}
