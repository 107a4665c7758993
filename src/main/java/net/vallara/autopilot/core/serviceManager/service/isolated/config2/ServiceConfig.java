/*
 * Carries one configuration change, such as removed names, pending cases, event sources, filters
 * and settings, from producers like the synchronizer and test sender to a ConfigCallback. It is
 * assembled through the nested Builder, where any field left unset stays null. The synchronizer
 * sets only names and pending, and the test sender sets only pending. Most list fields are stored
 * as read-only views, so readers cannot change them through the getters.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.common.source.config.ConfigEvent;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.common.source.filter.EventFilter;

public final class ServiceConfig {
	private final List<EventItem> sources;
	private final List<ConfigEvent> events;
	private final List<EventFilter> filters;
	private final List<String> names;

	private final List<Case> pending;
	private final List<Case> deleted;
	private final List<Case> added;

	private final SettingsConfig settings;
	private final EventConfig appEvents;
	private final TopicConfig topicEvents;
	private final Map<String, String> properties;

	private final ConfigListener listener;
	
	/**
	 * The views wrap the caller's lists without copying them, so later changes the caller makes to
	 * those lists still show through the getters.
	 */
	public ServiceConfig(List<EventItem> sources, List<ConfigEvent> events,
                         List<EventFilter> filters, List<String> names,
                         List<Case> pending, List<Case> deleted, List<Case> added,
                         SettingsConfig settings, EventConfig appEvents, TopicConfig topicEvents,
                         Map<String, String> properties, ConfigListener listener) {
		this.sources = unmodifiable(sources);
		this.events = unmodifiable(events);
		this.filters = unmodifiable(filters);
		this.names = unmodifiable(names);
		
		this.deleted = deleted;
		this.added = unmodifiable(added);
		this.pending = unmodifiable(pending);
		
		this.settings = settings;
		this.appEvents = appEvents;
		this.topicEvents = topicEvents;
		this.properties = properties;
		
		this.listener = listener;
	}

	/**
	 * A null list stays null, so a field never set on the builder reads back as null rather than
	 * an empty list. The wildcard lets a list of a subtype be returned as a list of T.
	 */
	private static <T> List<T> unmodifiable(List<? extends T> list) {
		if(list == null) {
			return null;
		} else {
			return Collections.unmodifiableList(list);
		}
	}

	public List<EventItem> getSources() {
		return sources;
	}

	public List<ConfigEvent> getEvents() {
		return events;
	}

	public List<EventFilter> getFilters() {
		return filters;
	}

	/**
	 * For a config from the synchronizer, these are the names whose records were just removed.
	 */
	public List<String> getNames() {
		return names;
	}

	/**
	 * For a config from the synchronizer, these are the topic service's pending cases; for one
	 * from the test sender, they are the test cases.
	 */
	public List<Case> getPending() {
		return pending;
	}

	public List<Case> getDeleted() {
		return deleted;
	}

	public List<Case> getAdded() {
		return added;
	}

	public SettingsConfig getSettings() {
		return settings;
	}

	public EventConfig getAppEvents() {
		return appEvents;
	}

	public TopicConfig getTopicEvents() {
		return topicEvents;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * Each setter replaces any earlier value and returns the builder, so calls can be chained in
	 * any order before build.
	 */
	public static final class Builder {
		List<EventItem> sources;
		List<ConfigEvent> events;
		List<EventFilter> filters;
		List<String> names;

		List<Case> pending;
		List<Case> deleted;
		List<Case> added;

		SettingsConfig settings;
		EventConfig appEvents;
		TopicConfig topicEvents;
		Map<String, String> properties;

		private ConfigListener listener;

		public Builder setSources(List<EventItem> sources) {
			this.sources = sources;
			return this;
		}

		public Builder setProperties(Map<String, String> properties) {
			this.properties = properties;
			return this;
		}

		public Builder setSettings(SettingsConfig settings) {
			this.settings = settings;
			return this;
		}

		public Builder setListener(ConfigListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setAppEvents(EventConfig appEvents) {
			this.appEvents = appEvents;
			return this;
		}

		public Builder setTopicEvents(TopicConfig topicEvents) {
			this.topicEvents = topicEvents;
			return this;
		}

		/**
		 * The builder's own references are passed on, so configs built twice from one builder
		 * share the same underlying lists.
		 */
		public ServiceConfig build() {
			return new ServiceConfig(sources, events, filters, names, pending, deleted, added, settings, appEvents, topicEvents, properties, listener);
		}

		public Builder setEvents(List<ConfigEvent> events) {
			this.events = events;
			return this;
		}

		public Builder setFilters(List<EventFilter> filters) {
			this.filters = filters;
			return this;
		}

		public Builder setNames(List<String> names) {
			this.names = names;
			return this;
		}

		public Builder setPending(List<Case> pending) {
			this.pending = pending;
			return this;
		}

		public Builder setDeleted(List<Case> deleted) {
			this.deleted = deleted;
			return this;
		}

		public Builder setAdded(List<Case> added) {
			this.added = added;
			return this;
		}
	}
}
