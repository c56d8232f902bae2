package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedidoAtendimentoGroupDTO implements Serializable {
	private static final long serialVersionUID = 7190109603479179923L;
	private String key;
	private List<PedidoAtendimentoDTO> items;

	public static boolean allTodos(List<PedidoAtendimentoDTO> list) {
		for (PedidoAtendimentoDTO p: list) {
			if (p.getSubAtendimento() != null && !"TODOS".equalsIgnoreCase(p.getSubAtendimento())) {
				return false;
			}
		}
		return true;
	}
	
	public static PedidoAtendimentoGroupDTO create(String key, List<PedidoAtendimentoDTO> list) {
		PedidoAtendimentoGroupDTO group = new PedidoAtendimentoGroupDTO();
		group.setKey(key);
		group.setItems(list);
		return group;
	}

	public static List<PedidoAtendimentoGroupDTO> groupBySubAtendimento(List<PedidoAtendimentoDTO> list) {
		Map<String, List<PedidoAtendimentoDTO>> map = new HashMap<>();
		for (PedidoAtendimentoDTO a: list) {
			List<PedidoAtendimentoDTO> aList = map.get(a.getSubAtendimento());
			if (aList == null) {
				aList = new ArrayList<>();
			}
			aList.add(a);
			// The put is needed for a list created just above; for an existing list it re-puts the
			// same object.
			map.put(a.getSubAtendimento(), aList);
		}
		List<PedidoAtendimentoGroupDTO> groupList = new ArrayList<>();
		List<PedidoAtendimentoDTO> listTodos = map.get("TODOS");
		if (listTodos != null) {
			groupList.add(create("TODOS", listTodos));
		}
		for (String s: map.keySet()) {
			if ("TODOS".equals(s)) {
				continue;
			}
			
			groupList.add(create(s, map.get(s)));
		}
		
		return groupList;
	}

	public List<PedidoAtendimentoDTO> getItems() {
		return items;
	}

	public String getKey() {
		return key;
	}

	public void setItems(List<PedidoAtendimentoDTO> items) {
		this.items = items;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
