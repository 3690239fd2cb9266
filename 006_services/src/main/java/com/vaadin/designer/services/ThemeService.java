/*
 * Local contract for one provider's theme state. It holds a current theme name and the project's
 * set of themes, each with its own listener type, plus a refresh call. Because it is marked local,
 * callers get it from ServiceFactory.getService with a provider id.
 */
package com.vaadin.designer.services;

import com.vaadin.designer.services.annotations.LocalService;
import com.vaadin.designer.services.theme.ProjectThemes;
import com.vaadin.designer.services.theme.ThemeChangeListener;
import com.vaadin.designer.services.theme.ThemesChangeListener;

@LocalService
public interface ThemeService extends Service {

	public String getTheme();

	public void addThemeChangeListener(ThemeChangeListener listener);

	public void removeThemeChangeListener(ThemeChangeListener listener);

	public void addThemesChangeListener(ThemesChangeListener listener);

	public void removeThemesChangeListener(ThemesChangeListener listener);

	public void setTheme(String theme);

	public void setThemes(ProjectThemes theme);

	public ProjectThemes getThemes();

	public void refreshTheme();
}
